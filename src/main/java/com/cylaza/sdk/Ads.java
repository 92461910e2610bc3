/*
 * Wraps a mobile ad library's banner, interstitial (image or video) and rewarded ads behind static
 * load, show, hide and destroy calls that report back through an OnAdListener. onCreate must run
 * first: it stores the activity, builds a main-looper Handler that most later calls post their
 * work to, asks for runtime permissions, and reads slot ids and options from the app's fee config.
 * Each ad type keeps a created ad object, a loaded flag and a listener. The handled failure
 * callbacks retry the load after 30 seconds and close callbacks reload after 3 seconds, so after
 * the first load the cycle keeps itself going. A shared isAdShow flag, set while a full-screen ad
 * is up, blocks interstitial and banner shows, and an interstitial hides a visible banner and
 * brings it back on close.
 */
package com.cylaza.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.myapp.sdkproxy.AdPosition;
import com.myapp.sdkproxy.OnAdListener;
import com.myapp.sdkproxy.SdkProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * All state is static, so one set of ads is shared by the whole process and tied to the activity
 * last passed to onCreate.
 */
public class Ads
{
	private static final String TAG = "Ads";
	/**
	 * Activity stored by onCreate; the no-argument onDestroy and MobAdManager.exit use it.
	 */
	private static Activity _activity;
	/**
	 * Handler on the activity's main looper; loads, hides, destroys and delayed retries all run on
	 * it in posted order, so these calls need onCreate to have run first.
	 */
	private static Handler _handler;

	private static Random random = new Random(System.currentTimeMillis());
	/**
	 * True while an interstitial, video interstitial or reward ad is on screen, and also set by
	 * showRewardVideoAd just before its show call; showInterstitialAd and showBannerAd return
	 * early while it is set.
	 */
	private static boolean isAdShow = false;
	/**
	 * Filled by checkAndRequestPermissions with each permission not yet granted, then sent as one
	 * requestPermissions batch.
	 */
	private static List<String> mNeedRequestPMSList = new ArrayList<>();

	// 广告：
	private static final int REQUEST_PERMISSIONS_CODE = 100;
	private static String mInterstitialAd_PosId; // 插屏广告Id
	private static String mRewardVideoAd_PosId; // 激励广告Id
	private static String mBannerAd_PosId; // 横幅广告Id
	private static BannerAd mBannerAd; // 横幅广告对象
	/**
	 * Holds 0 or 1 as derived in onCreate; showBannerAd(activity) maps 1 to TOP and anything else
	 * to BOTTOM.
	 */
	private static int mBannerAd_Position; // 横幅广告展示位置
	/**
	 * In seconds; showInterstitialAd multiplies it by 1000 to compare with elapsed milliseconds.
	 */
	private static int mInterstitialAd_Interval; // 插屏广告展示间隔时间
	private static boolean mIsVideoInterstitialAd; // 是否使用插屏视频广告
	private static boolean mRewardVideoAd_UseInterst; // 是否使用插屏广告代替激励广告
	private static View mBannerView; // 横幅广告
	private static RelativeLayout mBannerAdContainer; // 横幅广告容器
	private static InterstitialAd mInterstitialAd; // 插屏广告对象
	private static InterstitialAd mRewardInterstitialAd; // 代替激励广告的插屏广告对象
	private static RewardVideoAd mRewardVideoAd; // 激励广告对象
	private static InterstitialVideoAd mInterstitialVideoAd; // 插屏视频广告对象
	private static boolean mIsBannerAdLoaded; // 横幅广告是否加载完毕
	private static boolean mIsBannerAdShow = false; // 横幅广告是否展示 
	/**
	 * The caller's latest request: set by showBannerAd, cleared by hideBannerAd, and read by the
	 * banner callbacks to decide whether a banner that becomes ready or shown should stay visible.
	 */
	private static boolean mMustShowBannerAd = false; // 是否需要展示横幅广告 
	/**
	 * Set only when showInterstitialAd hid a visible banner; both interstitial close callbacks
	 * read it to bring the banner back.
	 */
	private static boolean mIsNeedShowBannerAd = false; // 关闭插屏广告时是否需要展示横幅广告
	private static boolean mIsInterstitialAdLoaded; // 插屏广告是否加载完毕
	/**
	 * Milliseconds from System.currentTimeMillis; starting at 0 lets the first loaded interstitial
	 * pass the interval check.
	 */
	private static long lastShowInterstitialAd = 0; // 上一次展示插屏广告的时间
	private static boolean mIsRewardVideoAdLoaded; // 激励广告是否加载完毕
	/**
	 * Used only when an interstitial replaces the reward ad; reset on each load and close, and a
	 * click during the show turns the close into a reward.
	 */
	private static boolean isRewardInterstAdClicked; // 激励广告展示时是否有点击广告

	private static AlertDialog mAlertDialog;

	/**
	 * Does nothing; all setup happens in onCreate.
	 */
	public static void init(Activity activity)
	{

	}

	/**
	 * Permission and config steps each have their own try, so a failure in one still lets the
	 * other run; if config parsing throws, the slot ids and options keep their earlier values,
	 * null and 0 on a first run.
	 */
	@SuppressLint("HandlerLeak")
	public static void onCreate(final Activity activity)
	{
		_activity = activity;
		// The override adds no handling; the Handler only serves to post Runnables onto the main
		// thread.
		_handler = new Handler(activity.getMainLooper()){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		try
		{
			// Runtime permission requests exist from Android M on; below it, permissions are
			// granted at install time.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			{
				checkAndRequestPermissions(activity);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try 
		{
			// SdkProxy.getAppInfo returns the fee config as a JSON string; the nested object read
			// below holds the ad settings.
			JSONObject json = new JSONObject(SdkProxy.getAppInfo(".", "config.ability.fee"));
			if (json.getJSONObject("oppo") != null)
			{
				JSONObject feeData = json.getJSONObject("oppo");
				mInterstitialAd_PosId = feeData.optString("interstitialad_posid", "");
				mRewardVideoAd_PosId = feeData.optString("rewardvideoad_posid", "");
				mBannerAd_PosId = feeData.optString("bannerad_posid", "");
				// Example: "true" or a missing key gives 0, which showBannerAd(activity) turns
				// into BOTTOM; any other string, such as "false", gives 1, i.e. TOP.
				mBannerAd_Position = "true".equals(feeData.optString("bannerad_position", "true")) ? 0 : 1;
				// Defaults to 3 seconds between interstitial shows.
				mInterstitialAd_Interval = feeData.optInt("interstitialad_interval", 3);
				// Both flags need the exact string "true"; a missing key yields "" and so false.
				mIsVideoInterstitialAd = "true".equals(feeData.optString("video_interstitialad", ""));
				mRewardVideoAd_UseInterst = "true".equals(feeData.optString("rewardvideoad_useinterst", ""));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onResume(final Activity activity)
	{

	}

	public static void onPause(final Activity activity)
	{

	}

	/**
	 * The three destroy calls only post work to _handler, so they run after this method returns,
	 * while MobAdManager.exit runs at once with the activity stored by onCreate rather than the
	 * argument.
	 */
	public static void onDestroy(final Activity activity)
	{
		destroyBannerAd(activity);
		destroyInterstitialAd(activity);
		destroyRewardVideoAd(activity);
		// 释放资源
		MobAdManager.getInstance().exit(_activity);
	}

	/**
	 * For callers that have no activity at hand; uses the one stored by onCreate.
	 */
	public static void onDestroy() 
	{
		onDestroy(_activity);
	}

	private static boolean isPaying()
	{
		// Reads the same payment flag that showInterstitialAd checks directly.
		return Pay.isPaying;
	}

	/**************************************************************************************************************/

	// 以下权限由用户授权：android.permission.WRITE_EXTERNAL_STORAGE
	// 以下权限由用户授权：android.permission.ACCESS_FINE_LOCATION
	// 以下权限由母包应用自动授权：android.permission.READ_PHONE_STATE 即android 10及以上时不需要申请该权限
	@RequiresApi(api = Build.VERSION_CODES.M)
	private static void checkAndRequestPermissions(Activity context) 
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && 
				ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
		}

		// Storage and location are checked on every API level, unlike the phone-state check above,
		// which applies only below Q.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		// 授权请求
		if (mNeedRequestPMSList.size() != 0) 
		{
			// requestPermissions takes a String array, so the list is copied into one of the exact
			// size.
			String[] permissions = new String[mNeedRequestPMSList.size()];
			mNeedRequestPMSList.toArray(permissions);
			// Nothing waits for the user's answer; the result goes to the activity's
			// onRequestPermissionsResult with code 100, and onCreate goes straight on to read the
			// config.
			ActivityCompat.requestPermissions(context, permissions, REQUEST_PERMISSIONS_CODE);
		}
	}

	/**
	 * Returns true on Android Q and above without any check; below Q only READ_PHONE_STATE
	 * decides, and storage and location are not looked at.
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private static boolean hasNecessaryPMSGranted(Activity context) 
	{
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q ||
				ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/***************************************************************************************************************/

	// 创建Banner广告
	private static void createBannerAd(final Activity activity, final AdPosition position, OnAdListener listener)
	{
		try
		{
			// The banner layout is inflated and attached to an activity only once. Later calls
			// for that activity reuse the container and only swap the ad view inside it. The
			// gravity is therefore fixed by the position passed on the first call, and
			// showBannerAd() later overrides it through new layout params.
			if (mBannerAdContainer == null || mBannerAdContainer.getContext() != activity)
			{
				// 设置广告容器
				LayoutInflater layoutInflater = LayoutInflater.from(activity);
				// The layout and container are looked up by name at runtime, so the app must ship
				// a layout "oppo_activity_banner" holding a view with id "banner_ad_container";
				// getIdentifier returns 0 for a missing name.
				int view_id = activity.getResources().getIdentifier("oppo_activity_banner", "layout", activity.getPackageName());
				mBannerView = layoutInflater.inflate(view_id, null);
				FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				viewLayoutParams.topMargin = 0;
				int gravity = Gravity.CENTER_HORIZONTAL;
				// Example: TOP gives CENTER_HORIZONTAL|TOP; any other value, null included, gives
				// CENTER_HORIZONTAL|BOTTOM.
				gravity |= (position == AdPosition.TOP) ? Gravity.TOP : Gravity.BOTTOM;
				viewLayoutParams.gravity = gravity;
				// addContentView lays the banner over the activity's existing content instead of
				// replacing it.
				activity.addContentView(mBannerView, viewLayoutParams);
	
				int container_id = activity.getResources().getIdentifier("banner_ad_container", "id", activity.getPackageName());
				mBannerAdContainer = mBannerView.findViewById(container_id);
			}

			// Clears the previous ad view so only the new BannerAd's view sits in the container.
			mBannerAdContainer.removeAllViews();
			// A fresh BannerAd on every call; loadBannerAd calls this only when mBannerAd is null,
			// i.e. the first time or after destroyBannerAd has run.
			mBannerAd = new BannerAd(activity, mBannerAd_PosId);
			mBannerAd.setAdListener(new IBannerAdListener() {
				@Override
				public void onAdShow() {
					SdkProxy.debug(TAG, "onAdShow");
					// A show that happens while the caller has asked to hide reaches neither the
					// listener nor mIsBannerAdShow.
					if (mMustShowBannerAd)
					{
						mIsBannerAdShow = true;
						if (listener != null) listener.onAdOpened();
					}
				}

				@Override
				public void onAdReady() {
					SdkProxy.debug(TAG, "onAdReady");
					mIsBannerAdLoaded = true;
					if (listener != null) listener.onAdLoaded();
					// If hideBannerAd was the last request, a banner that finishes loading is
					// hidden at once, so background loading never shows it unasked.
					if (!mMustShowBannerAd) hideBannerAd(activity);
				}

				@Override
				public void onAdClick() {
					SdkProxy.debug(TAG, "onAdClick");
					if (listener != null) listener.onAdOpening();
				}

				// Ignored; this banner reports errors through the two-argument onAdFailed below.
				@Override
				public void onAdFailed(String s) {
					// do nothing
				}

				@Override
				public void onAdFailed(int code, String msg) {
					SdkProxy.debug(TAG, "onAdFailed:errMsg=" + ((msg != null) ? msg : ""));
					if (listener != null) listener.onAdFailed(msg);
					// The retry keeps the same position and listener; mBannerAd is still set, so
					// loadBannerAd just calls loadAd on it again.
					_handler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							loadBannerAd(activity, position, listener);
						}
					}, 30000);
				}

				@Override
				public void onAdClose() {
					// 横幅广告关闭时移除该广告
					SdkProxy.debug(TAG, "onAdClose");
					// Closing the banner detaches this code from its view. mBannerView and
					// mBannerAdContainer are both cleared, so the next createBannerAd() inflates a
					// new banner view.
					mBannerView.setVisibility(View.GONE);
					mBannerView = null;
					mBannerAdContainer = null;
					mIsBannerAdLoaded = false;
					mIsBannerAdShow = false;
					// destroyBannerAd is posted before the 3-second reload, so mBannerAd is null
					// by the time the reload runs and a new BannerAd is built.
					destroyBannerAd(activity);
					if (listener != null) listener.onAdClosed();
					_handler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							loadBannerAd(activity, position, listener);
						}
					}, 3000);
				}
			});

			if (mBannerAd != null) 
			{
				View bannerAdView = mBannerAd.getAdView();
				if (bannerAdView != null)
				{
					SdkProxy.debug(TAG, "addView");
					// Inside the RelativeLayout container the ad spans the full width and is
					// pinned to its top.
					RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					viewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					mBannerAdContainer.addView(bannerAdView, viewLayoutParams);
				} else {
					SdkProxy.debug(TAG, "null adView");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadBannerAd(final Activity activity, final AdPosition position, final OnAdListener listener)
	{
		// Posted so createBannerAd's view work runs on the main thread; the loaded flag is cleared
		// before loadAd, so isBannerAdLoaded reads false until onAdReady.
		_handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				SdkProxy.debug(TAG, "loadBannerAd");
				mIsBannerAdLoaded = false;
				if (mBannerAd == null) createBannerAd(activity, position, listener);
				if (mBannerAd != null) mBannerAd.loadAd();
			}
		});
	}

	public static boolean isBannerAdLoaded(final Activity activity)
	{
		// Returns the flag only; the activity argument is not used.
		return mIsBannerAdLoaded;
	}

	public static void showBannerAd(final Activity activity)
	{
		// Uses the position read from config in onCreate.
		showBannerAd(activity, (mBannerAd_Position == 1) ? AdPosition.TOP : AdPosition.BOTTOM);
	}

	public static void showBannerAd(final Activity activity, final AdPosition position)
	{
		_handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				SdkProxy.debug(TAG, "showBannerAd");
				// The request is recorded even when a full-screen ad blocks the show, so onAdShow
				// and onAdReady still treat the banner as wanted.
				mMustShowBannerAd = true;
				if (isAdShow) return;
				// Only a banner hidden by hideBannerAd (INVISIBLE) is revealed; a view still
				// VISIBLE since it was added, or GONE after onAdClose, is left as it is, and its
				// gravity is not changed.
				if (mBannerView != null && mBannerView.getVisibility() == View.INVISIBLE)
				{
					mBannerView.setVisibility(View.VISIBLE);
					mIsBannerAdShow = true;
					// New layout params let the same view move between top and bottom on each
					// show, replacing the gravity set in createBannerAd.
					FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					viewLayoutParams.topMargin = 0;
					int gravity = Gravity.CENTER_HORIZONTAL;
					gravity |= (position == AdPosition.TOP) ? Gravity.TOP : Gravity.BOTTOM;
					viewLayoutParams.gravity = gravity;
					mBannerView.setLayoutParams(viewLayoutParams);
				}
			}
		});
	}

	public static void hideBannerAd(final Activity activity)
	{
		_handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				SdkProxy.debug(TAG, "hideBannerAd");
				mMustShowBannerAd = false;
				if (mBannerView != null)
				{
					// INVISIBLE rather than GONE, so showBannerAd can find and reveal it again.
					mBannerView.setVisibility(View.INVISIBLE);
					mIsBannerAdShow = false;
				}
			}
		});
	}

	public static void destroyBannerAd(final Activity activity)
	{
		_handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Only the ad object is released; the inflated view and container stay attached
				// for the next createBannerAd on the same activity.
				if (mBannerAd != null)
				{
					mBannerAd.destroyAd();
					mBannerAd = null;
				}
			}
		});
	}

	/***************************************************************************************************************/

	// 创建插屏广告
	private static void createInterstitialAd(final Activity activity, final OnAdListener listener)
	{
		try
		{
			// Shares its slot id with the video variant; loadInterstitialAd picks which class to
			// build from mIsVideoInterstitialAd.
			mInterstitialAd = new InterstitialAd(activity, mInterstitialAd_PosId);
			mInterstitialAd.setAdListener(new IInterstitialAdListener() {
				@Override
				public void onAdReady() {
					SdkProxy.debug(TAG, "InterstitialAd onAdReady");
					mIsInterstitialAdLoaded = true;
					if (listener != null) listener.onAdLoaded();
				}

				@Override
				public void onAdShow() {
					SdkProxy.debug(TAG, "InterstitialAd onAdShow");
					isAdShow = true;
					if (listener != null) listener.onAdOpened();
				}

				@Override
				public void onAdFailed(String msg) {
					SdkProxy.debug(TAG, "InterstitialAd onAdFailed:errMsg=" + ((msg != null) ? msg : ""));
					if (listener != null) listener.onAdFailed(msg);
					// mInterstitialAd stays set, so the retry reloads the same object.
					_handler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							loadInterstitialAd(activity, listener);
						}
					}, 30000);
				}

				@Override
				public void onAdClick() {
					SdkProxy.debug(TAG, "InterstitialAd onAdClick");
					if (listener != null) listener.onAdOpening();
				}

				@Override
				public void onAdClose() {
					SdkProxy.debug(TAG, "InterstitialAd onAdClose");
					isAdShow = false;
					if (listener != null) listener.onAdClosed();
					mIsInterstitialAdLoaded = false;
					// Brings back a banner that showInterstitialAd hid, at the configured
					// position.
					if (mIsNeedShowBannerAd) showBannerAd(activity);
					// Reload 3 seconds after close so a new ad is ready for the next show;
					// mIsInterstitialAdLoaded stays false until onAdReady.
					_handler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							loadInterstitialAd(activity, listener);
						}
					}, 3000);
				}

				// Ignored; failures are handled in the one-argument onAdFailed above.
				@Override
				public void onAdFailed(int i, String s) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void createInterstitialVideoAd(final Activity activity, final OnAdListener listener)
	{
		try
		{
			// The listener goes into the constructor rather than setAdListener; the callbacks
			// match createInterstitialAd, and onVideoPlayComplete adds nothing.
			mInterstitialVideoAd = new InterstitialVideoAd(activity, mInterstitialAd_PosId, new IInterstitialVideoAdListener() {
				@Override
				public void onAdClick()
				{
					SdkProxy.debug(TAG, "InterstitialVideoAd onAdClick");
					if (listener != null) listener.onAdOpening();
				}

				@Override
				public void onAdClose()
				{
					SdkProxy.debug(TAG, "InterstitialVideoAd onAdClose");
					isAdShow = false;
					if (listener != null) listener.onAdClosed();
					mIsInterstitialAdLoaded = false;
					if (mIsNeedShowBannerAd) showBannerAd(activity);
					_handler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							loadInterstitialAd(activity, listener);
						}
					}, 3000);
				}

				@Override
				public void onAdFailed(String msg)
				{
					SdkProxy.debug(TAG, "InterstitialVideoAd onAdFailed:errMsg=" + ((msg != null) ? msg : ""));
					if (listener != null) listener.onAdFailed(msg);
					_handler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							loadInterstitialAd(activity, listener);
						}
					}, 30000);
				}

				@Override
				public void onAdFailed(int i, String s) {

				}

				@Override
				public void onAdReady() {
					SdkProxy.debug(TAG, "InterstitialVideoAd onAdReady");
					mIsInterstitialAdLoaded = true;
					if (listener != null) listener.onAdLoaded();
				}

				@Override
				public void onAdShow() {
					SdkProxy.debug(TAG, "InterstitialVideoAd onAdShow");
					isAdShow = true;
					if (listener != null) listener.onAdOpened();
				}

				@Override
				public void onVideoPlayComplete() {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadInterstitialAd(final Activity activity, final OnAdListener listener)
	{
		_handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				SdkProxy.debug(TAG, "loadInterstitialAd");
				mIsInterstitialAdLoaded = false;

				// The mode flag is read on each load, so only the matching object is created and
				// loaded and the other stays null.
				if (mIsVideoInterstitialAd)
				{
					if (mInterstitialVideoAd == null) createInterstitialVideoAd(activity, listener);
					if (mInterstitialVideoAd != null) mInterstitialVideoAd.loadAd();
				} else {
					if (mInterstitialAd == null) createInterstitialAd(activity, listener);
					if (mInterstitialAd != null) mInterstitialAd.loadAd();
				}
			}
		});
	}

	public static boolean isInterstitialAdLoaded(final Activity activity)
	{
		return mIsInterstitialAdLoaded;
	}

	public static void showInterstitialAd(final Activity activity)
	{
		// Runs through runOnUiThread rather than _handler, so it executes at once when already on
		// the UI thread.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				SdkProxy.debug(TAG, "showInterstitialAd");
				try
				{
					// A call skipped here because of a payment or another full-screen ad is not
					// queued for later.
					if (Pay.isPaying) return;
					if (isAdShow) return;
					// Example with interval 3: after a show at 10,000 ms, a call at 12,500 gives
					// 2,500 < 3,000 and is skipped; a call at 13,000 passes.
					if (mIsInterstitialAdLoaded && System.currentTimeMillis() - lastShowInterstitialAd >= mInterstitialAd_Interval * 1000)
					{
						// Stamped before showAd, so the interval counts from this attempt.
						lastShowInterstitialAd = System.currentTimeMillis();

						// Reset first so a banner the caller had already hidden is not brought
						// back on close.
						mIsNeedShowBannerAd = false;
						if (mIsBannerAdShow) 
						{
							mIsNeedShowBannerAd = true;
							hideBannerAd(activity);
						}

						if (mIsVideoInterstitialAd) {
							mInterstitialVideoAd.showAd();
						} else {
							mInterstitialAd.showAd();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void destroyInterstitialAd(final Activity activity)
	{
		_handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					// Releases only the variant chosen by the current mIsVideoInterstitialAd.
					if (mIsVideoInterstitialAd) {
						if (mInterstitialVideoAd != null)
						{
							mInterstitialVideoAd.destroyAd();
							mInterstitialVideoAd = null;
						}
					} else {
						if (mInterstitialAd != null)
						{
							mInterstitialAd.destroyAd();
							mInterstitialAd = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**************************************************************************************************************/

	// 创建激励广告
	private static void createRewardVideoAd(final Activity activity, final OnAdListener listener)
	{
		try
		{
			// In this mode an InterstitialAd on the reward slot id plays the reward role, and the
			// reward depends on a click (see onAdClose below).
			if (mRewardVideoAd_UseInterst)
			{
				mRewardInterstitialAd = new InterstitialAd(activity, mRewardVideoAd_PosId);
				mRewardInterstitialAd.setAdListener(new IInterstitialAdListener() {
					@Override
					public void onAdReady() {
						SdkProxy.debug(TAG, "onAdReady");
						mIsRewardVideoAdLoaded = true;
						if (listener != null) listener.onAdLoaded();
					}

					@Override
					public void onAdShow() {
						SdkProxy.debug(TAG, "onAdShow");
						isAdShow = true;
						if (listener != null) listener.onAdOpened();
					}

					@Override
					public void onAdFailed(String msg) {
						SdkProxy.debug(TAG, "onAdFailed:errMsg=" + ((msg != null) ? msg : ""));
						if (listener != null) listener.onAdFailed(msg);
						_handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								loadRewardVideoAd(activity, listener);
							}
						}, 30000);
					}

					@Override
					public void onAdClick() {
						SdkProxy.debug(TAG, "onAdClick");
						isRewardInterstAdClicked = true;
					}

					@Override
					public void onAdClose() {
						SdkProxy.debug(TAG, "onAdClose");
						isAdShow = false;
						if (listener != null) 
						{
							// The reward fires before onAdClosed and only if the ad was clicked
							// during this show; a close without a click gives only onAdClosed.
							if (isRewardInterstAdClicked) listener.onAdRewarded("", 0.0f);
							listener.onAdClosed();
						}
						mIsRewardVideoAdLoaded = false;
						isRewardInterstAdClicked = false;
						_handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								loadRewardVideoAd(activity, listener);
							}
						}, 3000);
					}

					@Override
					public void onAdFailed(int i, String s) {

					}
				});
				// This branch starts loading at creation; the RewardVideoAd branch leaves loading
				// to loadRewardVideoAd.
				mRewardInterstitialAd.loadAd();
			} else {
				mRewardVideoAd = new RewardVideoAd(activity, mRewardVideoAd_PosId, new IRewardVideoAdListener() {

					@Override
					public void onReward(Object... args) {
						SdkProxy.debug(TAG, "onReward");
						// The reward carries no name or amount, just "" and 0.
						if (listener != null) listener.onAdRewarded("", 0.0f);
					}

					@Override
					public void onAdSuccess() {
						SdkProxy.debug(TAG, "onAdSuccess");
						mIsRewardVideoAdLoaded = true;
						if (listener != null) listener.onAdLoaded();
					}

					@Override
					public void onAdFailed(String msg) {
						SdkProxy.debug(TAG, "onAdFailed " + msg);
						if (listener != null) listener.onAdFailed(msg);
						_handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								loadRewardVideoAd(activity, listener);
							}
						}, 30000);
					}

					@Override
					public void onAdFailed(int i, String s) {

					}

					@Override
					public void onAdClick(long clickCode) {
						SdkProxy.debug(TAG, "onAdClick " + clickCode);
						if (listener != null) listener.onAdOpening();
					}

					@Override
					public void onVideoPlayStart() {
						SdkProxy.debug(TAG, "onVideoPlayStart");
						if (listener != null) listener.onAdStarted();
					}

					@Override
					public void onVideoPlayComplete() {
						SdkProxy.debug(TAG, "onVideoPlayComplete");
						if (listener != null) listener.onAdCompleted();
					}

					@Override
					public void onVideoPlayError(String msg) {
						SdkProxy.debug(TAG, "onVideoPlayError " + msg);
						// Reported through onAdFailed with no retry scheduled here.
						if (listener != null) listener.onAdFailed(msg);
					}

					@Override
					public void onVideoPlayClose(long playTime) {
						SdkProxy.debug(TAG, "onVideoPlayClose " + playTime);
						// Clears the shared flag so interstitials and banners may show again, then
						// reloads 3 seconds later.
						isAdShow = false;
						if (listener != null) listener.onAdClosed();
						mIsRewardVideoAdLoaded = false;
						_handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								loadRewardVideoAd(activity, listener);
							}
						}, 3000);
					}

					@Override
					public void onLandingPageOpen() {
						SdkProxy.debug(TAG, "onLandingPageOpen ");
					}

					@Override
					public void onLandingPageClose() {
						// Handled like a video close: clears isAdShow, reports onAdClosed and
						// schedules the same 3-second reload.
						isAdShow = false;
						SdkProxy.debug(TAG, "onLandingPageClose ");
						if (listener != null) listener.onAdClosed();
						mIsRewardVideoAdLoaded = false;
						_handler.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								loadRewardVideoAd(activity, listener);
							}
						}, 3000);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void loadRewardVideoAd(final Activity activity, final OnAdListener listener)
	{
		_handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				SdkProxy.debug(TAG, "loadRewardVideoAd");
				// Clearing the click flag here keeps a click from an earlier show from granting a
				// reward on the next close.
				mIsRewardVideoAdLoaded = false;
				isRewardInterstAdClicked = false;
				if (mRewardVideoAd_UseInterst)
				{
					if (mRewardInterstitialAd == null) createRewardVideoAd(activity, listener);
					if (mRewardInterstitialAd != null) mRewardInterstitialAd.loadAd();
				} else {
					if (mRewardVideoAd == null) createRewardVideoAd(activity, listener);
					if (mRewardVideoAd != null) 
					{
						RewardVideoAdParams rewardVideoAdParams = new RewardVideoAdParams.Builder()
							.setFetchTimeout(3000L) // 3秒
							.build(); // 若设置了fetchTimeout则会按照设置的fetchTimeout轮询拉取到广告位物料再通知广告位加载成功
						// The 3000 ms fetch timeout is passed in with every load.
						mRewardVideoAd.loadAd(rewardVideoAdParams);
					}
				}
			}
		});
	}

	public static boolean isRewardVideoAdLoaded(final Activity activity)
	{
		return mIsRewardVideoAdLoaded;
	}

	public static void showRewardVideoAd(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SdkProxy.debug(TAG, "showRewardVideoAd");
				if (mIsRewardVideoAdLoaded)
				{
					// Set before showAd so interstitial and banner shows are blocked at once; the
					// RewardVideoAd listener never sets it itself, only clears it. A call made
					// while nothing is loaded does nothing.
					isAdShow = true;
					if (mRewardVideoAd_UseInterst)
					{
						mRewardInterstitialAd.showAd();
					} else {
						mRewardVideoAd.showAd();
					}
				}
			}
		});
	}

	public static void destroyRewardVideoAd(final Activity activity)
	{
		_handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Both reward objects are released whatever the mode.
				if (mRewardVideoAd != null)
				{
					mRewardVideoAd.destroyAd();
					mRewardVideoAd = null;
				}
				if (mRewardInterstitialAd != null)
				{
					mRewardInterstitialAd.destroyAd();
					mRewardInterstitialAd = null;
				}
			}
		});
	}

}
