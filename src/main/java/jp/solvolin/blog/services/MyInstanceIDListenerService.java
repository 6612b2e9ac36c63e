package jp.solvolin.blog.services;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated.
     * Starts {@link RegistrationIntentService} to register the token.
     */
    @Override
    public final void onTokenRefresh() {
        // This intent has no "extra_need_announcement" extra, so the service's default of true
        // applies.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
