package jp.solvolin.blog.api;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import jp.solvolin.blog.apiwrapper.BlogListLoader;
import jp.solvolin.blog.state.PostStatusHolder;

public final class BlogListLoaderCallbacks implements android.support.v4.app.u.a_2
{
    private EventBus eventBus;
    private Context context;
    public boolean forceLoad = false;

    @Override public final android.support.v4.a.e<BlogListResponse> a()
    {
        final BlogListLoader loader = new BlogListLoader(context);
        // A PREPARED holder goes to eventBus.c each time a loader is built, before the loader is
        // returned.
        eventBus.c(new PostStatusHolder(PostStatusHolder.PostState.PREPARED));

        // The flag is cleared after one use, so only the next loader built after it is set has k()
        // called on it.
        if (forceLoad)
        {
            loader.k();
            forceLoad = false;
        }

        return loader;
    }

    @Override public final void a(Object result)
    {
        final BlogListResponse data = (BlogListResponse) result;
        // A null result from a parse failure, or any code other than 200, is reported as ERROR.
        if ((data != null) && (data.responseCode == 200))
        {
            eventBus.c(new PostStatusHolder(PostStatusHolder.PostState.SUCCESS));
        }else {
            eventBus.c(new PostStatusHolder(PostStatusHolder.PostState.ERROR));
        }
    }

    @Override public final void h_()
    {

    }

    public BlogListLoaderCallbacks(Context context)
    {
        this.context = context;
        // Uses the process-wide default EventBus.
        this.eventBus = EventBus.getDefault();
    }

}
