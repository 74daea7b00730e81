/*
 * Runs the login browser flow for the native side and keeps the activity and context that the rest
 * of the package reads through GetActivity and GetApplicationContext. init stores the activity,
 * binds a Custom Tabs service and registers lifecycle callbacks. LaunchURL then opens a https
 * login page in one of three ways: an in-app WebView on one device make, a prewarmed custom tab,
 * or a plain browser intent. Login results come back as static data on EOSAuthHandlerActivity, are
 * cached with a timestamp in encrypted shared preferences, and are consumed on the next activity
 * resume. mLoginState makes sure a login attempt sends at most one result to the native auth
 * method.
 */
package com.evrivel.mobile.eossdk;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EOSSDK
{
	/**
	 * A single encrypted preferences file holds every keychain value, including the cached login
	 * data and its timestamp.
	 */
	static final String KEYCHAIN_PREFS_FILENAME = "EOS_KeychainPreferences";
	/**
	 * Set by init; the methods that read it throw NullPointerException if init has not run yet.
	 */
	static Activity mActivity = null;
	/**
	 * Only assigned in LaunchURL's WebView branch, and torn down by LocalWebViewClient once the
	 * auth-code redirect arrives.
	 */
	static WebView loginWebView = null;

	static Context mContext = null;
	
	// The warmed up Client that will be used to launch intents.
	static CustomTabsClient mCustomTabsClient = null;
	// The warmed up Session for which we will prewarm a URL.
	static CustomTabsSession mCustomTabsSession = null;
	// The Intent that will be used to custom tab to the prewarmed page.
	static CustomTabsIntent mCustomTabsIntent = null;

	/**
	 * LaunchURL sets IN_PROGRESS, and CompleteLogin and CancelLogin act only from that state,
	 * moving it to COMPLETED or CANCELED.
	 */
	static LoginState mLoginState = LoginState.NONE;

	/**
	 * Watches navigation in the in-app login WebView and hands the redirect that carries the auth
	 * code to native auth.
	 */
	private static class LocalWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			final String url = request.getUrl().toString();
			// This path calls auth directly rather than through CompleteLogin, so mLoginState
			// stays IN_PROGRESS after the code is forwarded.
			if (url.contains("epic/auth?code="))	// todo: should we scope this to epicgames.com & check for https?
			{
				loginWebView.setVisibility(View.INVISIBLE);

				auth(url);

				((ViewGroup) loginWebView.getParent()).removeView(loginWebView);
				loginWebView.destroy();
			}
			// Returning false lets the WebView load each URL itself, including the ones it
			// intercepts.
			return false;
		}
	}

	// Handle any cleanup work when redirected back to the app.
	static final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
	{
		public void onActivityCreated(Activity activity, Bundle savedInstanceState)
		{
		}

		public void onActivityStarted(Activity activity)
		{
		}

		// Moves any fresh handler data into the keychain first, so the check below sees it. If the
		// user closed the browser without logging in, nothing is cached, so an IN_PROGRESS attempt
		// is reported as cancelled.
		public void onActivityResumed(Activity activity)
		{
			// Data received from EOSAuthHandlerActivity so lets cache it.
			if(!EOSAuthHandlerActivity.LoginData.isEmpty()) {
				CacheLoginData();
			}
			
			// Login data has is come back from the web browser
			if(!HasCachedLoginData())
			{
				// There was no auth data found, we were either just launched or the browser was just closed/exited by the user.
				CancelLogin();
			}
			else
			{
				// COMPLETED and CANCELED fall to the default case and only log an error, and the
				// cached data stays until its one-minute expiry.
				switch(mLoginState)
				{
					case IN_PROGRESS:
					{
						CompleteLogin(GetCachedLoginData());
						ResetCachedLoginData();
					}
					break;

					case NONE: break;
					
					default: { EOSLog.EosInternal.Error("Unhandled case: unknown login state"); }
				}
			}
		}

		public void onActivityPaused(Activity activity)
		{

		}

		public void onActivityStopped(Activity activity)
		{

		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState)
		{
		}

		public void onActivityDestroyed(Activity activity)
		{
		}
	};

	/**
	 * On connect, stores the client, warms it up and opens the session that PrewarmURL needs. On
	 * disconnect, clears all three fields, so PrewarmURL fails and LaunchURL falls back to a plain
	 * browser intent.
	 */
	static final CustomTabsServiceConnection mConnection = new CustomTabsServiceConnection() {
		// Called when the service is connected
		@Override
		public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
			//Once the client is connected, you can warm up the browser for quicker loading:
			mCustomTabsClient = client;
			// A failed warmup is only logged; the session is still created.
			boolean haveSuccessfullyWarmedUp = mCustomTabsClient.warmup(0L);
			if (!haveSuccessfullyWarmedUp) {
				EOSLog.Eos.Warning("Custom Tab Client warmup failed");
			} else {
				EOSLog.EosInternal.Log("Custom Tab Client warmup successful");
			}

			mCustomTabsSession = mCustomTabsClient.newSession(null);
			if(mCustomTabsSession == null)
			{
				EOSLog.Eos.Error("Custom Tab Session failed");
				return;
			}

			EOSLog.EosInternal.Log("Custom Tab Session successful");
		}

		// Called when the service is disconnected
		@Override
		public void onServiceDisconnected(ComponentName name) {
			EOSLog.EosInternal.Log("Custom Tab service disconnected");
			mCustomTabsClient = null;
			mCustomTabsSession = null;
			mCustomTabsIntent = null;
		}
	};

	public static String EOSUserAgent = "Unknown";
	/**
	 * Must run before any other method here. The unregister-then-register pair keeps repeated init
	 * calls from adding the lifecycle callbacks twice. The final check picks up login data that
	 * arrived before init ran.
	 */
	public static void init(Activity applicationActivity)
	{
		mActivity = applicationActivity;
		mContext = mActivity.getApplicationContext();
		initCustomTabClient();

		Application application = mActivity.getApplication();
		if (application != null)
		{
			application.unregisterActivityLifecycleCallbacks(
				mActivityLifecycleCallbacks);
			application.registerActivityLifecycleCallbacks(
				mActivityLifecycleCallbacks);
		}

		if(!EOSAuthHandlerActivity.LoginData.isEmpty()) {
			CacheLoginData();
		}
	}

	public static void setUserAgent(String eosUserAgent)
	{
		EOSUserAgent = eosUserAgent;
	}

	/**
	 * Returns the Configuration orientation constant of the stored activity.
	 */
	public static int getDeviceOrientation()
	{
		return mActivity.getResources().getConfiguration().orientation;
	}

	/**
	 * The timestamp is stored as a decimal string of epoch milliseconds. Both values are written
	 * before ResetData is called on the handler, so the handler data is never cleared before it
	 * has been copied.
	 */
	static void CacheLoginData()
	{
		Keychain_WriteValue(AuthKey, EOSAuthHandlerActivity.LoginData);
		Keychain_WriteValue(AuthKeyTime, String.valueOf(EOSAuthHandlerActivity.LoginDataTimestamp));
		EOSAuthHandlerActivity.ResetData();
	}

	/**
	 * Example: with a stored time of 1000 ms, a check at now 61000 passes (difference 60000), but
	 * at 61001 it fails, and both keys are cleared. A failed read returns "", which counts as no
	 * data.
	 */
	static boolean HasCachedLoginData()
	{
		String keyTimeString = Keychain_ReadValue(AuthKeyTime);

		if(keyTimeString == null || keyTimeString.isEmpty())
		{
			return false;
		}

		long now = new Date().getTime();
		long keyTime = Long.parseLong(keyTimeString);

		// time out the cached login data after a minute.
		if(now - keyTime > 60000)
		{
			ResetCachedLoginData();
			return false;
		}

		return true;
	}

	static String GetCachedLoginData()
	{
		return Keychain_ReadValue(AuthKey);
	}

	/**
	 * Writes empty strings rather than removing the keys, because HasCachedLoginData treats an
	 * empty timestamp as no data.
	 */
	static void ResetCachedLoginData()
	{
		Keychain_WriteValue(AuthKey, "");
		Keychain_WriteValue(AuthKeyTime, "");
	}

	static void CompleteLogin(String data)
	{
		if(mLoginState == LoginState.IN_PROGRESS)
		{
			mLoginState = LoginState.COMPLETED;
			EOSSDK.auth(data);
		}
	}

	static void CancelLogin()
	{
		if(mLoginState == LoginState.IN_PROGRESS)
		{
			mLoginState = LoginState.CANCELED;
			// A cancellation reaches native code through the same entry point as a success, as a
			// fixed query-style string.
			EOSSDK.auth("auth?error=cancelled");
		}
	}

	public static String GetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static Activity GetActivity()
	{
		return mActivity;
	}

	public static Context GetApplicationContext()
	{
		return mContext;
	}
	
	public static final String AuthKey = "AuthKey";
	public static final String AuthKeyTime = "AuthKeyTime";
	/**
	 * Native entry point. It receives the redirect URL from the WebView, the cached login data, or
	 * the cancellation string.
	 */
	public native static void auth(String data);

	/**
	 * Each call opens the encrypted preferences again, using a master key that MasterKeys gets or
	 * creates in the Android keystore. Keys use deterministic AES256-SIV so that lookups by name
	 * work; values use AES256-GCM. A missing key, or any exception, gives an empty string.
	 */
	public static String Keychain_ReadValue(String keyName)
	{
		try
		{
			SharedPreferences sharedPreferences = EncryptedSharedPreferences
					.create(KEYCHAIN_PREFS_FILENAME, MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), mActivity,
							EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
							EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

			return sharedPreferences.getString(keyName, "");
		}
		catch (Exception e)
		{
			EOSLog.EosInternal.Error("Keychain ReadValue failed. " + e.getMessage());
		}

		return "";
	}

	public static boolean Keychain_WriteValue(String keyName, String keyValue)
	{
		try
		{
			SharedPreferences sharedPreferences = EncryptedSharedPreferences
					.create(KEYCHAIN_PREFS_FILENAME, MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), mActivity,
							EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
							EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
			
			// commit writes synchronously and reports whether the write succeeded; an exception
			// also gives false.
			return sharedPreferences.edit().putString(keyName, keyValue).commit();
		}
		catch (Exception e)
		{
			EOSLog.EosInternal.Error("Keychain WriteValue failed. " + e.getMessage());
		}

		return false;
	}

	/**
	 * The binding completes asynchronously through mConnection. If no package is found,
	 * mCustomTabsIntent stays null and LaunchURL uses a plain browser intent.
	 */
	static void initCustomTabClient() {
		String packageName = getPackageNameToUse();
		if (packageName == null) {
			EOSLog.EosInternal.Log("No package found for binding custom tab service");
			return;
		}
		if (!CustomTabsClient.bindCustomTabsService(mActivity, packageName, mConnection)) {
			EOSLog.EosInternal.Log("Custom tab bind fail");
		} else {
			EOSLog.EosInternal.Log("Custom tab bind successful");
		}
	}


	static List<ResolveInfo> getResolveInfoListDeprecated(Intent intent, int flags)
	{
		final PackageManager pm = mActivity.getPackageManager();
		return pm.queryIntentActivities(intent, flags);
	}

	/**
	 * API 33 and above take the ResolveInfoFlags overload; older releases use the int-flag
	 * overload.
	 */
	static List<ResolveInfo> getResolveInfoList(Intent intent, int flags)
	{
		final PackageManager pm = mActivity.getPackageManager();

		if(Build.VERSION.SDK_INT >= 33)
		{
			PackageManager.ResolveInfoFlags resolveInfoFlags = PackageManager.ResolveInfoFlags.of(flags);
			return pm.queryIntentActivities(intent, resolveInfoFlags);
		}

		return getResolveInfoListDeprecated(intent, flags);
	}

	static boolean resolveServiceDeprecated(Intent intent)
	{
		final PackageManager pm = mActivity.getPackageManager();

		ResolveInfo resolveInfo = pm.resolveService(intent, 0);

		return resolveInfo != null;
	}

	static boolean resolveService(Intent intent)
	{
		final PackageManager pm = mActivity.getPackageManager();

		if(Build.VERSION.SDK_INT >= 33)
		{
			PackageManager.ResolveInfoFlags resolveInfoFlags = PackageManager.ResolveInfoFlags.of(0);

			ResolveInfo resolveInfo = pm.resolveService(intent, resolveInfoFlags);

			return resolveInfo != null;
		}

		return resolveServiceDeprecated(intent);
	}

	/**
	 * Caches only a found package; a null result is not cached, so each call repeats the query
	 * until a package turns up.
	 */
	private static String sPackageNameToUse;
	static String getPackageNameToUse() {
		if (sPackageNameToUse != null) {
			return sPackageNameToUse;
		}

		// A generic http VIEW intent with an empty host, which every installed browser should
		// match.
		Intent activityIntent = new Intent()
			.setAction(Intent.ACTION_VIEW)
			.addCategory(Intent.CATEGORY_BROWSABLE)
			.setData(Uri.fromParts("http", "", null));

		// Queries default-only handlers first, and widens to any match only if that list is empty.
		List<ResolveInfo> resolvedActivityList = getResolveInfoList(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolvedActivityList.isEmpty()) {
			resolvedActivityList = getResolveInfoList(activityIntent, 0);
		}

		List<String> packagesSupportingCustomTabs = new ArrayList<>();
		for (ResolveInfo info : resolvedActivityList) {
			Intent serviceIntent = new Intent();
			serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
			serviceIntent.setPackage(info.activityInfo.packageName);
			if (resolveService(serviceIntent)) {
				packagesSupportingCustomTabs.add(info.activityInfo.packageName);
			}
		}

		// Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
		// and service calls.
		if (packagesSupportingCustomTabs.isEmpty()) {
			sPackageNameToUse = null;
		} else {
			// Takes the first Custom Tabs-capable package in the order the PackageManager returned
			// them.
			sPackageNameToUse = packagesSupportingCustomTabs.get(0);
		}
		return sPackageNameToUse;
	}

	/**
	 * Reads the manufacturer system property by reflection, because SystemProperties is not public
	 * API. Any reflection failure or a null value gives false.
	 */
	private static boolean isOculus()
	{
		try
		{
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method getMethod = systemProperties.getMethod("get", String.class);
			String Manufacturer = (String) getMethod.invoke(systemProperties, "ro.product.manufacturer");
			if(Manufacturer != null)
			{
				return Manufacturer.equals("Oculus");
			}
		}
		catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
			   | IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Needs the session from mConnection. It builds the custom tab intent once and stores it for
	 * LaunchURL, and returns the numeric LaunchUrlResult value.
	 */
	public static long PrewarmURL(String URL) {
		// This should never happen, logging an error as a way to debug the problem.
		if (mCustomTabsSession == null) {
			EOSLog.Eos.Error("No Custom Tab Session available");
			return LaunchUrlResult.CUSTOM_TAB_EXCEPTION.Value();
		}

		boolean success = mCustomTabsSession.mayLaunchUrl(Uri.parse(URL), null, null);
		if (success) {
			EOSLog.Eos.Log("Prewarming URL successful");
		} else {
			EOSLog.Eos.Log("Failed to prewarm URL");
		}

		CustomTabColorSchemeParams customTabColorSchemeParams = new CustomTabColorSchemeParams.Builder()
		.setToolbarColor(Color.parseColor("#272727")).build();

		mCustomTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
		.setDefaultColorSchemeParams(customTabColorSchemeParams)
		.setShowTitle(true)
		.build();

		// These flags make the custom tab reuse or clear the existing task instead of stacking
		// another activity.
		mCustomTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
										  | Intent.FLAG_ACTIVITY_CLEAR_TOP
		                                  | Intent.FLAG_ACTIVITY_CLEAR_TASK
		);

		// Sets this app's package as the referrer the browser sees.
		mCustomTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER,
		Uri.parse("android-app://" + mActivity.getPackageName()));

		return LaunchUrlResult.SUCCESS.Value();
	}

	/**
	 * The steps run in order: https check, state set to IN_PROGRESS, cached data, WebView device,
	 * custom tab, then plain browser. Example: if login data was cached 10 seconds ago, the login
	 * completes at once and no page is opened.
	 */
	public static long LaunchURL(String URL)
	{
		long retValue = LaunchUrlResult.SUCCESS.Value();
		
		// verify URL format
		if (!URL.startsWith("https://"))
		{
			EOSLog.Eos.Error("Invalid URL format");
			
			return LaunchUrlResult.INVALID_URL.Value();
		}

		// inititalize the login state to in progress
		mLoginState = LoginState.IN_PROGRESS;

		try
		{
			// check for cached login data before launching the URL.
			if (HasCachedLoginData())
			{
				CompleteLogin(GetCachedLoginData());
				ResetCachedLoginData();
			}
			else if (isOculus())
			{
				// No browser on this device: the login page opens in a WebView over the activity.
				loginWebView = new WebView(mActivity);
				loginWebView.getSettings().setJavaScriptEnabled(true);
				loginWebView.setWebViewClient(new LocalWebViewClient());
				mActivity.addContentView(loginWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				loginWebView.loadUrl(URL);
			}
			else if (mCustomTabsIntent != null)
			{
				mCustomTabsIntent.launchUrl(mActivity, Uri.parse(URL));
			}
			else
			{
				Intent BrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));

				// The browser starts in its own new task and keeps no history entry.
				BrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY		// dont store webpages in intent history
									   | Intent.FLAG_ACTIVITY_CLEAR_TOP
				                       | Intent.FLAG_GRANT_READ_URI_PERMISSION
				                       | Intent.FLAG_ACTIVITY_NEW_TASK
				                       | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				);

				PackageManager pm = mActivity.getPackageManager();
				ComponentName componentName = BrowserIntent.resolveActivity(pm);
				if (componentName == null) {
					// Should never happen, but if for some reason it does,
					// write an error to logs.
					EOSLog.Eos.Error("No browser found for intent");
					return LaunchUrlResult.RESOLVE_ACTIVITY_EXCEPTION.Value();
				} else if (componentName.getClassName().endsWith("ForwardIntentToParent")) {
					// User does not have a browser in this profile.
					// Per android.os.Process docs, id is also the numerical user id.
					int profileId = android.os.Process.myUid() / 100000;
					EOSLog.Eos.Error("No browser found in current profile " + profileId);
					return LaunchUrlResult.ACTIVITY_NOT_FOUND_EXCEPTION.Value();

				} else {
					mActivity.startActivity(BrowserIntent);
				}
			}
		}
		catch(ActivityNotFoundException anfe)
		{
			// notify that the activity was not found.
			EOSLog.Eos.Error("Activity not found. " + anfe.getMessage());
			
			// An ActivityNotFoundException from any branch gives this result, and other exceptions
			// give GENERIC_EXCEPTION, while mLoginState stays IN_PROGRESS.
			retValue = LaunchUrlResult.ACTIVITY_NOT_FOUND_EXCEPTION.Value();
		}
		catch(Exception e)
		{
			EOSLog.Eos.Error("Error launching URL. " + e.getMessage());
			
			retValue = LaunchUrlResult.GENERIC_EXCEPTION.Value();
		}

		return retValue;
	}

}
