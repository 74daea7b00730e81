package com.evrivel.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RenmeRel.ForgingSimulator.R;
import com.evrivel.mobile.eossdk.EOSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: stands in for Android's launcher and the user. It launches the activity that the
 * manifest names as launcher, prints what the screen shows, and makes the taps that the property
 * "taps" names, comma-separated: agree, disagree, back, and launch (the app's icon again). Run it
 * with: mvn -q test -Dtest=Launcher -Dtaps=agree
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		Host.start();
		Host.installBrowser(true);
		Activity screen = launch();
		for (String each : System.getProperty("taps", "").split(","))
		{
			String tap = each.trim();
			if (tap.isEmpty())
			{
				continue;
			}
			System.out.println("== tap: " + tap);
			final Activity current = screen;
			final View button = current.findViewById(tap.equals("agree") ? R.id.btn_agree : R.id.btn_disagree);
			switch (tap)
			{
				case "agree":
				case "disagree":
					if (button == null)
					{
						System.out.println("the screen shows no such button");
						continue;
					}
					Integer status = Host.exitStatus(button::performClick);
					if (status != null)
					{
						System.out.println("screen finishing: " + current.isFinishing());
						System.out.println("== the process ends with status " + status);
						return;
					}
					break;
				case "back":
					current.onBackPressed();
					break;
				case "launch":
					screen = launch();
					continue;
				default:
					System.out.println("unknown tap; the taps are agree, disagree, back, launch");
					continue;
			}
			followStartedActivity(current);
		}
	}

	private static Activity launch() throws Exception
	{
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		System.out.println("== launching " + intent.getComponent().getClassName());
		Activity screen = start(intent);
		followStartedActivity(screen);
		return screen;
	}

	private static Activity start(Intent intent) throws Exception
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Prints the screen, then starts the activity it asked for, as Android would.
	 */
	private static void followStartedActivity(Activity screen) throws Exception
	{
		show(screen);
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null)
		{
			return;
		}
		System.out.println("== started next: " + next.getComponent().getClassName() + " (flags 0x" + Integer.toHexString(next.getFlags()) + ")");
		int received = NativeLibrary.Received.size();
		Activity game = start(next);
		System.out.println("EOSSDK.GetActivity(): " + EOSSDK.GetActivity());
		System.out.println("the native stand-in received: " + NativeLibrary.Received.subList(received, NativeLibrary.Received.size()));
		show(game);
	}

	private static void show(Activity screen)
	{
		System.out.println("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "") + " shows:");
		ViewGroup content = screen.findViewById(android.R.id.content);
		print(content);
	}

	private static void print(View view)
	{
		if (view instanceof TextView)
		{
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
