package jp.solvolin.blog.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import jp.solvolin.blog.R;
import jp.solvolin.blog.api.ApiResponse;
import jp.solvolin.blog.api.RegisterDeviceRequest;
import jp.solvolin.blog.api.RegisterDeviceResponse;
import jp.solvolin.blog.api.SubscribeApi;
import jp.solvolin.blog.api.SubscribeResponse;
import jp.solvolin.blog.api.UnsubscribeApi;
import jp.solvolin.blog.api.UpdateDeviceRequest;
import jp.solvolin.blog.datasets.BlogInfo;
import jp.solvolin.blog.datasets.PreferenceHelper;
import jp.solvolin.blog.manager.BlogManager;
import jp.solvolin.blog.task.BlogUpdateRequest;
import jp.solvolin.blog.task.DeviceTokenRequest;
import jp.solvolin.blog.task.PostRequest;
import jp.solvolin.blog.task.ProfileRequest;
import jp.solvolin.blog.task.SettingsRequest;
import jp.solvolin.blog.util.ProgressDialogHelper;

/**
 * Shows one comment-notification switch per primary blog plus an announcement switch. Switch
 * states follow server responses and are set back when a change request fails.
 */
public class NotificationSettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat {
	static final String TAG = NotificationSettingsFragment.class.getSimpleName();
	
	@Override
	public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_app);
		getPreferenceManager().setSharedPreferencesName("_PushNotificationSetting");
		
		blogStore = BlogManager.getInstance(getActivity().getApplicationContext());
		notificationCategory = (PreferenceCategory) findPreference("AppPref.Key.Notification.Comment");
		
		final String accessToken = PreferenceHelper.getAccessToken(getActivity());
		final String deviceToken = PreferenceHelper.getGcmDeviceToken(getActivity());
		
		commentSettingsFetcher = new BlogUpdateRequest(accessToken, deviceToken);
		announcementUpdater = new DeviceTokenRequest(accessToken);
		
		blogSettingsFetcher = new PostRequest(accessToken, deviceToken);
		commentEnabler = new ProfileRequest(accessToken);
		commentDisabler = new SettingsRequest(accessToken);
		
		// The category is emptied before the switches are added, so building it again never
		// duplicates entries.
		notificationCategory.removeAll();
		
		for (BlogInfo info : blogStore.getPrimaryBlogs()) {
			final Context prefContext = getActivity();
			final TypedValue td = new TypedValue();
			final Resources.Theme theme = prefContext.getTheme();
			// The switches are created in code, so they get the preference theme through a
			// ContextThemeWrapper. Without a preferenceTheme attribute, an IllegalStateException
			// is thrown.
			theme.resolveAttribute(R.attr.preferenceTheme, td, true);
			int th = td.resourceId;
			if (th <= 0) {
				throw new IllegalStateException("Must specify preferenceTheme in theme");
			}
			final ContextThemeWrapper wrapper = new ContextThemeWrapper(prefContext, th);
			final SwitchPreferenceCompat pref = new SwitchPreferenceCompat(wrapper);
			pref.setTitle(info.title);
			pref.setSummary(info.pageUrl);
			// Key is the prefix plus the blog id, e.g. blog "123" gives
			// "AppPref.Key.Notification.Blog.123". Response handling and click handling both find
			// or parse switches through this exact form.
			pref.setKey("AppPref.Key.Notification.Blog." + info.blogId);
			// Each switch starts off until a server response says otherwise.
			pref.setChecked(false);
			notificationCategory.addPreference(pref);
		}
		
		Observable observable =
				Observable.merge(Observable.create(new BlogUpdateRequest.BlogUpdateAction(commentSettingsFetcher,
						new RegisterDeviceRequest.RegisterDeviceParams(commentSettingsFetcher.deviceToken))),
						Observable.create(new PostRequest.PostAction(blogSettingsFetcher)))
						
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.compose(((RxAppCompatActivity) getActivity()).bindToLifecycle())
						.compose(ProgressDialogHelper.withProgressDialog(getActivity()));
		
		observable.subscribe(new Subscriber() {
			@Override
			public void onError(Throwable e) {
				//エラー時は何もしない
			}
			
			@Override
			public void onCompleted() {
			}
			
			@Override
			public void onNext(Object o) {
				
				// The handler receives responses of more than one type and tells them apart with
				// instanceof.
				ApiResponse r = (ApiResponse) o;
				
				if (r instanceof SubscribeResponse) {
					SubscribeResponse res = (SubscribeResponse) r;

					if (!res.response.subscribed) {
						//コメント受信の購読状態がオフの場合
						final int size = notificationCategory.getPreferenceCount();
						// The cast holds because only SwitchPreferenceCompat entries were added to
						// this category.
						for (int i = 0; i < size; i++) {
							SwitchPreferenceCompat s = (SwitchPreferenceCompat) notificationCategory.getPreference(i);
							s.setChecked(false);
						}
						return;
					}
					
					SwitchPreferenceCompat s;
					for (SubscribeResponse.SubscribeBody.BlogState state: res.response.states) {
						final String key = "AppPref.Key.Notification.Blog." + state.blogId;
						s = (SwitchPreferenceCompat) notificationCategory.findPreference(key);
						// States for blogs that have no switch here give null and are skipped.
						if (s != null) {
							s.setChecked("comment".contains("comment"));
						}
					}
					
				} else if (r instanceof RegisterDeviceResponse) {
					RegisterDeviceResponse res = (RegisterDeviceResponse) r;
                    SwitchPreferenceCompat s = (SwitchPreferenceCompat) NotificationSettingsFragment.this
                            .findPreference("AppPref.Key.Notification.Announcement");
                    // The announcement switch mirrors the subscribed flag of the device
                    // registration response.
                    s.setChecked(res.response.announce);
				}
			}
			
		});
		
	}
	
	private BlogManager blogStore;
	PreferenceCategory notificationCategory;
	
	private BlogUpdateRequest commentSettingsFetcher;
	private DeviceTokenRequest announcementUpdater;
	
	private PostRequest blogSettingsFetcher;
	private ProfileRequest commentEnabler;
	private SettingsRequest commentDisabler;
	
	@Override
	public boolean onPreferenceTreeClick(final Preference preference) {
		
		final String key = preference.getKey();
		if (key != null) {
			if (key.contains("AppPref.Key.Notification.Blog.")) {
				// Keys built above start with the prefix, so cutting its length off leaves just
				// the blog id.
				final String blogId = key.substring("AppPref.Key.Notification.Blog.".length(), key.length());
				SwitchPreferenceCompat p = (SwitchPreferenceCompat) preference;
				if (p.isChecked()) {
					//この時点では有効
					commentEnabler.clearSubject();
					
					// Subscribes this device to comment notifications for the one blog whose
					// switch was turned on.
					SubscribeApi.SubscribeParams request = new SubscribeApi.SubscribeParams(
							PreferenceHelper.getGcmDeviceToken(getActivity()),
							blogId,
							"comment");

					Observable observable = commentEnabler
							.requestWithLifecycle(getActivity(), request)
							.observeOn(AndroidSchedulers.mainThread());
					// On failure the switch goes back to off; on success it is confirmed on. It is
					// looked up by key, and a missing switch is skipped.
					observable.subscribe(new Subscriber() {
						@Override
						public void onError(Throwable e) {
							//チェック状態をfalseに戻す
							SwitchPreferenceCompat s = (SwitchPreferenceCompat) notificationCategory
									.findPreference("AppPref.Key.Notification.Blog." + blogId);
							if (s != null) {
								s.setChecked(false);
							}
						}
						
						@Override
						public void onCompleted() {
							
						}
						
						@Override
						public void onNext(Object o) {
							SwitchPreferenceCompat s = (SwitchPreferenceCompat) notificationCategory
									.findPreference("AppPref.Key.Notification.Blog." + blogId);
							if (s != null) {
								s.setChecked(true);
							}
						}
						
					});
				} else {
					//この時点では無効
					commentDisabler.clearSubject();
					
					UnsubscribeApi.UnsubscribeParams request = new UnsubscribeApi.UnsubscribeParams(
							PreferenceHelper.getGcmDeviceToken(getActivity()),
							blogId);
					
					Observable observable = commentDisabler
							.requestWithLifecycle(getActivity(), request)
							.observeOn(AndroidSchedulers.mainThread());
					// On failure the switch goes back to on; on success it is confirmed off.
					observable.subscribe(new Subscriber() {
						@Override
						public void onError(Throwable e) {
							//チェック状態をtrueに戻す
							SwitchPreferenceCompat s = (SwitchPreferenceCompat) notificationCategory
									.findPreference("AppPref.Key.Notification.Blog." + blogId);
							if (s != null) {
								s.setChecked(true);
							}
						}
						
						@Override
						public void onCompleted() {
							
						}
						
						@Override
						public void onNext(Object o) {
							SwitchPreferenceCompat s = (SwitchPreferenceCompat) notificationCategory
									.findPreference("AppPref.Key.Notification.Blog." + blogId);
							if (s != null) {
								s.setChecked(false);
							}
						}
						
					});
					
				}
			} else if (key.equals("AppPref.Key.Notification.Announcement")) {
				
				// The new state is captured before the request so the failure callback can restore
				// its opposite.
				final boolean isEnabled = ((SwitchPreferenceCompat) preference).isChecked();
				
				announcementUpdater.clearSubject();
				
				UpdateDeviceRequest.DeviceSettings settings = new UpdateDeviceRequest.DeviceSettings(
						PreferenceHelper.getGcmDeviceToken(getActivity()),
						isEnabled,
						false);
				Observable observable = announcementUpdater
						.requestWithLifecycle(getActivity(), settings)
						.observeOn(AndroidSchedulers.mainThread());
				observable.subscribe(new Subscriber() {
					@Override
					public void onError(Throwable e) {
						((SwitchPreferenceCompat) NotificationSettingsFragment.this
								.findPreference("AppPref.Key.Notification.Announcement")).setChecked(!isEnabled);
					}
					
					@Override
					public void onCompleted() {
						
					}
					
					@Override
					public void onNext(Object o) {
						((SwitchPreferenceCompat) NotificationSettingsFragment.this
								.findPreference("AppPref.Key.Notification.Announcement")).setChecked(isEnabled);
					}
					
				});
				
			}
		}
		
		return super.onPreferenceTreeClick(preference);
	}
}
