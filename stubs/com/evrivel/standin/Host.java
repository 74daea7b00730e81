package com.evrivel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsService;

import com.evrivel.mobile.eossdk.EOSAuthHandlerActivity;
import com.evrivel.mobile.eossdk.EOSSDK;
import com.evrivel.mobile.eossdk.LoginState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

/**
 * The host's part of a run, shared by the start and the tests' setup: the device's keystore, a
 * browser app with its custom-tabs service, and a trap for the process ending.
 */
public final class Host
{
	private static final String BROWSER_PACKAGE = "com.standin.browser";
	private static final ComponentName BROWSER_ACTIVITY = new ComponentName(BROWSER_PACKAGE, BROWSER_PACKAGE + ".BrowserActivity");

	/**
	 * Begins a run as a new process would: the keystore stand-in installed with no keys, the SDK's
	 * static state as the class loader leaves it, nothing received by the native stand-in.
	 */
	public static void start()
	{
		AndroidKeyStoreProvider.install();
		NativeLibrary.Received.clear();
		BrowserTabsService.Prewarmed.clear();
		for (String field : new String[] {"mActivity", "mContext", "loginWebView", "mCustomTabsClient", "mCustomTabsSession", "mCustomTabsIntent", "sPackageNameToUse"})
		{
			ReflectionHelpers.setStaticField(EOSSDK.class, field, null);
		}
		ReflectionHelpers.setStaticField(EOSSDK.class, "mLoginState", LoginState.NONE);
		EOSAuthHandlerActivity.ResetData();
	}

	/**
	 * Registers a browser activity for http and https VIEW intents and, when asked, its
	 * custom-tabs service, bound to BrowserTabsService.
	 */
	public static void installBrowser(boolean withCustomTabs)
	{
		Application application = RuntimeEnvironment.getApplication();
		ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
		packageManager.addActivityIfNotPresent(BROWSER_ACTIVITY);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		view.addDataScheme("http");
		view.addDataScheme("https");
		packageManager.addIntentFilterForActivity(BROWSER_ACTIVITY, view);
		if (withCustomTabs)
		{
			ComponentName service = new ComponentName(BROWSER_PACKAGE, BrowserTabsService.class.getName());
			packageManager.addServiceIfNotPresent(service);
			packageManager.addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
			IBinder binder = Robolectric.setupService(BrowserTabsService.class).onBind(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
			shadowOf(application).setComponentNameAndServiceForBindService(service, binder);
		}
	}

	/**
	 * The browser's redirect back to the app: a VIEW intent for the URI, aimed at the activity that
	 * Android resolves it to through the manifest, or null when none takes it.
	 */
	public static Intent redirect(String uri)
	{
		Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0);
		return handler == null ? null : redirect.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
	}

	/** The first view of the type among the parent's children, such as those over a window, or null. */
	public static <T extends View> T child(ViewGroup parent, Class<T> type)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			if (type.isInstance(parent.getChildAt(i)))
			{
				return type.cast(parent.getChildAt(i));
			}
		}
		return null;
	}

	/**
	 * Runs the action and gives the status it passed to System.exit, or null when it did not end
	 * the process.
	 */
	public static Integer exitStatus(Runnable action)
	{
		final class Exit extends SecurityException
		{
			final int Status;

			Exit(int status)
			{
				Status = status;
			}
		}
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkExit(int status)
			{
				throw new Exit(status);
			}

			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkPermission(Permission perm, Object context)
			{
			}
		});
		try
		{
			action.run();
			return null;
		}
		catch (RuntimeException e)
		{
			for (Throwable cause = e; cause != null; cause = cause.getCause())
			{
				if (cause instanceof Exit)
				{
					return ((Exit) cause).Status;
				}
			}
			throw e;
		}
		finally
		{
			System.setSecurityManager(previous);
		}
	}
}
