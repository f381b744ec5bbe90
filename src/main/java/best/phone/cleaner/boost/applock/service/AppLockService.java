/*
 * Shows a full-screen pattern-entry overlay on top of a locked app, and on a correct pattern posts
 * an EnterPasswordSuccessfulEvent that this same service receives in order to hide the overlay.
 * Other code drives it through the static showPasswordWindow and hidePasswordWindow helpers. These
 * send action intents to onStartCommand, which adds or removes the inflated view in the
 * WindowManager and registers or drops a receiver for ACTION_CLOSE_SYSTEM_DIALOGS. While the
 * overlay is up, a native ad may be loaded, with a second ad SDK used when the first fails, and
 * bound into the same view. The static handler runs the delayed follow-ups: clearing the
 * controller's show flag, hiding after an ad click, and binding the second SDK's ad.
 */
package best.phone.cleaner.boost.applock.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import best.phone.cleaner.boost.R;
import best.phone.cleaner.boost.applock.ChangePasswordActivity;
import best.phone.cleaner.boost.applock.SecuritySettingsActivity;
import best.phone.cleaner.boost.applock.manager.AppLockController;
import best.phone.cleaner.boost.applock.receiver.HomePressedReceiver;
import best.phone.cleaner.boost.applock.view.PatternLockView;
import best.phone.cleaner.boost.applock.view.listener.PatternListener;
import best.phone.cleaner.boost.applock.view.utils.PatternUtils;
import best.phone.cleaner.boost.applock.view.utils.ResourceUtils;
import best.phone.cleaner.boost.event.EnterPasswordSuccessfulEvent;
import best.phone.cleaner.boost.ui.activity.ad.AdManager;
import best.phone.cleaner.boost.ui.lock.LockWindowUtils;
import best.phone.cleaner.boost.utils.AppIconLoader;
import best.phone.cleaner.boost.utils.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockService extends Service implements View.OnClickListener, View.OnKeyListener {
	/**
	 * Static, so the registration survives across service instances and the static register and
	 * unregister helpers; null means nothing is registered, which stops a second registration.
	 */
	private static HomePressedReceiver homeReceiver;
	private WindowManager windowManager;
	private PatternLockView patternLockView;
	private View lockView;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Package name taken from the show intent; it fills the icon and name and is carried in the
	 * success event.
	 */
	private String lockedPkg;
	private ImageView appIcon;
	private TextView appName;
	private TextView forgotPassword;
	private FrameLayout adContainer;
	private boolean adClicked;
	private TextView adTitle;
	private TextView adSummary;
	private TextView adAction;
	private ImageView adIcon;
	private MediaView adMediaView;
	private LinearLayout adChoiceLayout;
	/**
	 * Public and static, and replaced on each onCreate; hideWindow and the ad callbacks post to
	 * it, so it must exist before any show or hide intent arrives.
	 */
	public static Handler handler;
	private NativeAd fbAd;
	DuNativeAd duAd;
	private View adCloseIcon;
	private ImageView adImage;
	private boolean adReady;
	/**
	 * True from just after addView until hideWindow; ad callbacks check it to throw away ads that
	 * arrive after the overlay is gone.
	 */
	private boolean lockShowing;

	@Override
	public void onClick(View v) {
		// Tapping the background hides the forgot-password link, and the overflow button reveals
		// it.
		switch (v.getId()) {
			case R.id.root_view:
				forgotPassword.setVisibility(View.GONE);
				break;
			case R.id.action_more:
				forgotPassword.setVisibility(View.VISIBLE);
				break;
			case R.id.forgot_password:
				// The overlay is removed first so the activity started next is not covered by it;
				// with no saved security answer the user goes to security settings, otherwise to
				// the forgot-password flow.
				hidePasswordWindow(getApplicationContext());
				String answer = PreferenceUtils.getString(getApplicationContext(), "app_lock_security_question_answer", null);
				if (TextUtils.isEmpty(answer)) {
					SecuritySettingsActivity.launch(AppLockService.this);
				} else {
					ChangePasswordActivity.startForgotPassword(getApplicationContext());
				}
				break;
			// Closing the ad brings back the app icon and name that binding an ad hid.
			case R.id.ad_close_ic:
				if (adContainer != null) {
					adContainer.setVisibility(View.GONE);
					adCloseIcon.setVisibility(View.GONE);
					appIcon.setVisibility(View.VISIBLE);
					appName.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	private PatternListener patternListener = new PatternListener() {
		@Override
		public void onStarted() {
			forgotPassword.setVisibility(View.GONE);
			Log.d(getClass().getName(), "Pattern drawing started");
		}

		@Override
		public void onProgress(List<PatternLockView.Dot> pattern) {
		}

		@Override
		public void onComplete(List<PatternLockView.Dot> pattern) {
			// The drawn dots become a string here, and that string is compared with the stored
			// password.
			String pass = PatternUtils.patternToString(patternLockView, pattern);
			checkPassword(pass);
		}

		@Override
		public void onCleared() {
			Log.d(getClass().getName(), "Pattern has been cleared");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// A new handler is made on every create and replaces the static one that other code may
		// still hold.
		handler = new MessageHandler();
		Log.d("AppLockService", "onCreate-->" + Thread.currentThread().getId());
		setTheme(R.style.AppTheme);
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = createLayoutParams();
		// Parameters are built once here; showWindow and the bind methods rebuild them only if
		// they are null.
		layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * The overlay is full screen and translucent; its window type comes from LockWindowUtils, and
	 * the flag bitmask is passed as a literal.
	 */
	private WindowManager.LayoutParams createLayoutParams() {
		int windowType = LockWindowUtils.getWindowType();
		return new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				windowType,
				787488,
				PixelFormat.TRANSLUCENT);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		unregisterHomeReceiver(getApplicationContext());
		// The 1000 ms delay only postpones clearing the controller's show flag; the view itself is
		// removed at once.
		hideWindow(1000);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEnterPasswordSuccessfulEvent(EnterPasswordSuccessfulEvent event) {
		Log.d("AppLockService", "EnterPasswordSuccesfulEvent-->" + Thread.currentThread().getId());
		hidePasswordWindow(getApplicationContext());
	}

	/**
	 * Code 1 clears the controller's show flag, 200 hides the overlay after an ad click, and 2
	 * binds the second SDK's ad, but only while the overlay still shows.
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					AppLockController.getInstance(getApplicationContext()).setShowPasswordWindow(false);
					break;
				case 200:
					// With the 500 ms click delay, this clears the show flag about 4 seconds after
					// the click (500 + 3500).
					hideWindow(3500);
					break;
				case 2:
					if (lockShowing) {
						if (duAd != null) {
							bindDuAd(duAd);
						}
					}
					break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart by the system, shows and hides nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if ("show_password_window".equals(action)) {
				lockedPkg = intent.getStringExtra("locked_app_pkg");
				Log.d("AppLockService", "mLockedPkg-->" + lockedPkg);
				// Each show inflates and adds a fresh view; the receiver is registered only once,
				// because of its null check.
				showWindow();
				registerHomeReceiver(getApplicationContext());
			} else if ("hide_password_window".equals(action)) {
				Log.d("AppLockService", "action-->hide_password_window");
				hideWindow(1000);
				unregisterHomeReceiver(getApplicationContext());
			}
		}
		Log.d("AppLockService", "onStartCommand-->" + Thread.currentThread().getId());
		return super.onStartCommand(intent, flags, startId);
	}


	public static void registerHomeReceiver(Context context) {
		try {
			if (homeReceiver == null) {
				homeReceiver = new HomePressedReceiver();
				// Errors while registering or unregistering are swallowed; the field is reset only
				// after a successful unregister.
				context.registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		} catch (Exception e) {
			// ignored
		}
	}

	public static void unregisterHomeReceiver(Context context) {
		try {
			if (homeReceiver != null) {
				context.unregisterReceiver(homeReceiver);
				homeReceiver = null;
			}
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Example: back press, then hidePasswordWindow, then onStartCommand, then this with 1000, so
	 * the controller flag clears 1 s later. The delayed message is posted before anything that
	 * could throw, so the flag still clears if removal fails.
	 */
	private void hideWindow(long delay) {
		try {
			handler.sendEmptyMessageDelayed(1, delay);
			if (fbAd != null) {
				fbAd.destroy();
			}
			if (duAd != null) {
				duAd.destroy();
			}
			// The null check makes a second hide a no-op for the view.
			if (lockView != null) {
				if (windowManager == null) {
					windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
				}
				windowManager.removeView(lockView);
				lockView = null;
			}
			// Cleared so any ad callback still pending destroys its result instead of binding it.
			lockShowing = false;
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * The order matters. The view must be inflated before the listeners are set, focus lets the
	 * back key reach onKey, initAdViews searches the added view, and lockShowing must be true
	 * before loading so the ad callback keeps the result.
	 */
	private void showWindow() {
		try {
			if (layoutParams == null) {
				layoutParams = createLayoutParams();
				layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
			inflateLockView();
			lockView.setOnKeyListener(this);
			lockView.setFocusable(true);  //设置可获得焦点
			lockView.setFocusableInTouchMode(true); //设置进入触摸模式可获得焦点
			if (windowManager == null) {
				windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			}
			windowManager.addView(lockView, layoutParams);
			initAdViews();
			lockShowing = true;
			// shouldShowAd reads the first-show flag before the line below clears it, so the very
			// first overlay never loads an ad.
			if(shouldShowAd()) {
				Log.d("AppLockService", "loadAd: ");
				loadFbAd();
			}
			PreferenceUtils.putValue(getApplicationContext(), "first_show_app_lock_window", false);
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * An ad is shown only when this is not the first overlay and either no ad was ever stamped or
	 * the last stamp is over 3,600,000 ms old. Example: an ad stamped 30 minutes ago gives
	 * 1,800,000, which is not greater, so no ad loads.
	 */
	private boolean shouldShowAd() {
		boolean firstShow = PreferenceUtils.getBoolean(getApplicationContext(), "first_show_app_lock_window", true);
		long lastShowTime = PreferenceUtils.getLong(getApplicationContext(), "last_show_app_lock_window_time", -1);
		return !firstShow && (lastShowTime == -1 || System.currentTimeMillis() - lastShowTime > 1 * 60 * 60 * 1000);
	}

	private void initAdViews() {
		// These lookups search lockView, so they must run after inflateLockView; the media view is
		// found by tag, not by id.
		adContainer = lockView.findViewById(R.id.ad_container);
		lockView.findViewById(R.id.ad_close_ic).setOnClickListener(this);
		adCloseIcon = lockView.findViewById(R.id.ad_close_ic);
		adTitle = lockView.findViewById(R.id.native_ad_title);
		adSummary = lockView.findViewById(R.id.native_ad_summary);
		adAction = lockView.findViewById(R.id.native_ad_action);
		adIcon = lockView.findViewById(R.id.native_ad_icon);
		adImage = lockView.findViewById(R.id.ad_image);
		adMediaView = lockView.findViewWithTag("native_media_view");
		adChoiceLayout = lockView.findViewById(R.id.ad_choice_layout);
	}

	private void inflateLockView() {
		// The theme is set again before inflating so that themed attributes resolve in this
		// service context.
		setTheme(R.style.AppTheme);
		lockView = LayoutInflater.from(this).inflate(R.layout.app_lock_enter_password_layout, null);
		patternLockView = lockView.findViewById(R.id.patter_lock_view);
		appIcon = lockView.findViewById(R.id.app_icon);
		lockView.findViewById(R.id.root_view).setOnClickListener(this);
		appName = lockView.findViewById(R.id.app_name);
		forgotPassword = lockView.findViewById(R.id.forgot_password);
		forgotPassword.setOnClickListener(this);
		lockView.findViewById(R.id.action_more).setOnClickListener(this);

		// The icon and name are filled only when a package was given; otherwise the layout
		// defaults stay.
		if (!TextUtils.isEmpty(lockedPkg)) {
			appIcon.setImageDrawable(AppIconLoader.getAppIcon(lockedPkg));
			appName.setText(AppIconLoader.getAppName(lockedPkg));
		}

		// Pattern Lock
		patternLockView.setDotCount(3);
		final int pathWidth = (int) ResourceUtils.getDimension(this, R.dimen.pattern_lock_path_width);
		patternLockView.setPathWidth(pathWidth);
		patternLockView.setAspectRatioEnabled(true);
		patternLockView.setAspectRatio(PatternLockView.ASPECT_RATIO_HEIGHT_BIAS);
		patternLockView.setViewMode(PatternLockView.CORRECT);
		patternLockView.setDotAnimationDuration(150);
		patternLockView.setPathEndAnimationDuration(100);
		patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.white));
		patternLockView.setWrongStateColor(ResourceUtils.getColor(this, R.color.pomegranate));
		patternLockView.setInStealthMode(false);
		patternLockView.setTactileFeedbackEnabled(false);
		patternLockView.setInputEnabled(true);
		patternLockView.addPatternListener(patternListener);
	}

	/**
	 * Loads through AdManager under the "fbadview" key. A load while the overlay is shown keeps
	 * the ad, binds it and stamps the time that shouldShowAd checks; a load after hiding destroys
	 * the ad. A failure falls through to the second SDK.
	 */
	private void loadFbAd() {
		AdManager.getInstance().init(getApplicationContext());
		AdManager.getInstance().loadAd("fbadview", new AdManager.AdManagerCallback() {

			@Override
			public void onNativeAdLoaded(NativeAd ad) {
				if (!lockShowing) {
					ad.destroy();
				} else {
					adReady = true;
					fbAd = ad;
					bindFbAd(ad);
					PreferenceUtils.putValue(getApplicationContext(), "last_show_app_lock_window_time", System.currentTimeMillis());
				}
			}

			@Override
			public void onAdFailed() {
				loadDuAd();
			}

			@Override
			public void onNativeAdClicked(NativeAd ad) {
				Log.d("AppLockService", "fbad onAdClicked: ");
				adClicked = true;
				// After a click the overlay is hidden 500 ms later through handler code 200.
				handler.sendEmptyMessageDelayed(200, 500);
			}
		});
	}

	private void loadDuAd() {
		// The numeric argument is the second SDK's placement identifier as the code passes it.
		duAd = new DuNativeAd(this, 149657);
		if (duAd != null) {
			duAd.setMobulaAdListener(new DuAdListener() {
				@Override
				public void onError(DuNativeAd ad, AdError error) {
					Log.d("AppLockService", "onError : " + error.getErrorMessage());
				}

				@Override
				public void onAdLoaded(DuNativeAd ad) {
					Log.d("AppLockService", "onAdLoaded : " + ad.getTitle());
					if (!lockShowing) {
						duAd.destroy();
					} else {
						PreferenceUtils.putValue(getApplicationContext(), "last_show_app_lock_window_time", System.currentTimeMillis());
						adReady = true;
						// Binding goes through handler message 2 rather than happening here, and
						// handleMessage checks lockShowing again before binding.
						handler.sendEmptyMessage(2);
					}
				}

				@Override
				public void onClick(DuNativeAd ad) {
					adClicked = true;
					Log.d("AppLockService", "fbad onAdClicked: ");
					handler.sendEmptyMessageDelayed(200, 500);
				}
			});
			duAd.load();
		}
	}

	/**
	 * The ad takes the place of the app icon and name; its clickable views are registered with the
	 * SDK, then updateViewLayout relayouts the already-added overlay. Any exception is printed and
	 * the overlay stays as it was.
	 */
	private void bindFbAd(NativeAd ad) {
		Log.d("AppLockService", "bindAdView: " + ad);
		if (ad == null) {
			return;
		}
		try {
			appIcon.setVisibility(View.GONE);
			appName.setVisibility(View.GONE);
			AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), ad, true);
			adChoiceLayout.addView(adChoicesView);

			adTitle.setText(ad.getAdTitle());
			adSummary.setText(ad.getAdBody());
			adAction.setText(ad.getAdCallToAction());
			adMediaView.setNativeAd(ad);
			Glide.with(getApplicationContext()).load(ad.getAdIcon().getUrl()).into(adIcon);
			adContainer.setVisibility(View.VISIBLE);
			adCloseIcon.setVisibility(View.VISIBLE);
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(adTitle);
			clickableViews.add(adAction);
			clickableViews.add(adSummary);
			clickableViews.add(adIcon);
			clickableViews.add(adMediaView);
			ad.registerViewForInteraction(adContainer, clickableViews);
			adContainer.setVisibility(View.VISIBLE);
			adCloseIcon.setVisibility(View.VISIBLE);
			if (windowManager == null) {
				windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			}
			if (layoutParams == null) {
				layoutParams = createLayoutParams();
				layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
			windowManager.updateViewLayout(lockView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This ad uses the image view in place of the media view, and registration goes through the
	 * duAd field, which is the same object handleMessage passes in.
	 */
	private void bindDuAd(DuNativeAd ad) {
		Log.d("AppLockService", "bindAdView: " + ad);
		if (ad == null) {
			return;
		}
		try {
			appIcon.setVisibility(View.GONE);
			appName.setVisibility(View.GONE);
			adImage.setVisibility(View.VISIBLE);
			adTitle.setText(ad.getTitle());
			adSummary.setText(ad.getShortDesc());
			adAction.setText(ad.getCallToAction());
			adMediaView.setVisibility(View.GONE);
			Glide.with(getApplicationContext()).load(ad.getIconUrl()).into(adIcon);
			Glide.with(getApplicationContext()).load(ad.getImageUrl()).into(adImage);
			adContainer.setVisibility(View.VISIBLE);
			adCloseIcon.setVisibility(View.VISIBLE);

			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(adTitle);
			clickableViews.add(adAction);
			clickableViews.add(adSummary);
			clickableViews.add(adIcon);
			clickableViews.add(adImage);
			duAd.registerViewForInteraction(adContainer, clickableViews);

			if (windowManager == null) {
				windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			}
			if (layoutParams == null) {
				layoutParams = createLayoutParams();
				layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
			windowManager.updateViewLayout(lockView, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkPassword(String pattern) {
		// The stored value and the drawn pattern are compared as exact strings.
		String storedPassword = PreferenceUtils.getString(this, "app_lock_password", "");
		boolean passVerify = storedPassword.equals(pattern);
		if (passVerify) {
			// The service subscribes to this event itself, so a match hides the overlay on the
			// main thread through onEnterPasswordSuccessfulEvent.
			EventBus.getDefault().post(new EnterPasswordSuccessfulEvent(lockedPkg));
		} else {
			// A wrong pattern shows in the wrong-state colour and is cleared 500 ms later, so the
			// user sees the failure before redrawing.
			patternLockView.setViewMode(PatternLockView.WRONG);
			resetPattern();
		}
	}

	private void resetPattern() {
		// clear the wrong pattern after a short delay
		patternLockView.postDelayed(new Runnable() {
			@Override
			public void run() {
				patternLockView.clearPattern();
			}
		}, 500);
	}

	/**
	 * Static entry point: starts this service with the show action and the package to display.
	 */
	public static void showPasswordWindow(Context context, String pkgName) {
		Log.d("AppLockService", "show password window" + pkgName);
		Intent intent = new Intent(context, AppLockService.class);
		intent.setAction("show_password_window");
		intent.putExtra("locked_app_pkg", pkgName);
		context.startService(intent);
	}

	/**
	 * Static entry point: starts this service with the hide action, which removes the overlay and
	 * the receiver.
	 */
	public static void hidePasswordWindow(Context context) {
		Log.d("AppLockService", "hide password window");
		Intent intent = new Intent(context, AppLockService.class);
		intent.setAction("hide_password_window");
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is driven only through started intents.
		return null;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// On back release, the home screen is launched first and the overlay hidden after, so
		// leaving the lock goes home instead of into the locked app.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			goHome();
			hidePasswordWindow(getApplicationContext());
		}
		return true;
	}


	private void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is needed because the activity is started from a service context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
