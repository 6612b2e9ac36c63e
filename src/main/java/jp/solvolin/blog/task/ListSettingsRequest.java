package jp.solvolin.blog.task;

import android.app.Activity;
import android.content.Context;

import d.h_2;

import jp.solvolin.blog.api.BlogSettingsResponse;
import jp.solvolin.blog.apiwrapper.BlogSettingsLoader;

public  class ListSettingsRequest extends BaseRequest<BlogSettingsResponse> {
    private static final String TAG = "k";

    /**
     * The activity must implement com.d.a.b_2, because it is cast without a prior check and a
     * ClassCastException results otherwise.
     */
    public final d.b_2<BlogSettingsResponse> requestWithLifecycle(Activity activity, String blogId) {
        showProgress(activity);

        if (subject == null) {
            subject = d.i.a_2.e();
            // The activity also serves as the loader's Context.
            d.b_2.a(new ListSettingsAction(this, activity, blogId))
                    .b(d.h.d_2.b()).a(((com.d.a.b_2)activity).a()).a(subject);
        }
        return subject.a(createTransformer());
    }

    static final class ListSettingsAction implements d.b_2.b_3 {
        final ListSettingsRequest request;
        final Context context;
        final String blogId;

        ListSettingsAction(ListSettingsRequest request, Context context, String blogId) {
            this.request = request;
            this.context = context;
            this.blogId = blogId;
        }

        @Override
        public final void a(Object subscriber) {
            // Failures are checked in order: null result, a response code other than 200, then a
            // null response. Only a 200 with a response is passed on, and the completion call
            // follows every path.
            BlogSettingsResponse result = new BlogSettingsLoader(context, blogId).fetchSettings();

            if (result == null) {
                ((h_2<Exception>)subscriber).a(new Exception("Token is expired,may be."));
            } else if (result.responseCode != 200) {
                ((h_2<Exception>)subscriber).a(new Exception("ResponseCode is not 200"));
            } else {
                if (result.response == null) {
                    ((h_2<Exception>)subscriber).a(new Exception("SettingsListResult is empty."));
                } else {
                    if (!((h_2<BlogSettingsResponse>)subscriber).c.b) {
                        ((h_2<BlogSettingsResponse>)subscriber).a(result);
                    }
                }
            }
            ((h_2<Exception>)subscriber).i_();
        }
    }
}
