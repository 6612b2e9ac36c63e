package jp.solvolin.blog.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpURLConnection;

import jp.solvolin.blog.apiwrapper.BlogListLoader;
import jp.solvolin.blog.state.BlogListStatusHolder;

public final class BlogListLoaderCallbacks implements LoaderManager.LoaderCallbacks
{
    private EventBus eventBus;
    private Context context;
    public boolean forceLoad = false;

    @Override public final Loader<BlogListResponse> onCreateLoader(int id, Bundle args)
    {
        final BlogListLoader loader = new BlogListLoader(context);
        // A PREPARED holder goes to eventBus.post each time a loader is built, before the loader is
        // returned.
        eventBus.post(new BlogListStatusHolder(BlogListStatusHolder.BlogListState.PREPARED));

        // The flag is cleared after one use, so only the next loader built after it is set has forceLoad()
        // called on it.
        if (forceLoad)
        {
            loader.forceLoad();
            forceLoad = false;
        }

        return loader;
    }

    @Override public final void onLoadFinished(Loader loader, Object result)
    {
        final BlogListResponse data = (BlogListResponse) result;
        // A null result from a parse failure, or any code other than 200, is reported as ERROR.
        if ((data != null) && (data.responseCode == HttpURLConnection.HTTP_OK))
        {
            eventBus.post(new BlogListStatusHolder(BlogListStatusHolder.BlogListState.SUCCESS));
        }else {
            eventBus.post(new BlogListStatusHolder(BlogListStatusHolder.BlogListState.ERROR));
        }
    }

    @Override public final void onLoaderReset(Loader loader)
    {

    }

    public BlogListLoaderCallbacks(Context context)
    {
        this.context = context;
        // Uses the process-wide default EventBus.
        this.eventBus = EventBus.getDefault();
    }

}
