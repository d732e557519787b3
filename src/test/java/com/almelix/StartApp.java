/*
 * Boots the app under Robolectric and prints what its first screen shows, rather than asserting
 * anything. Waiting goes through TestBackend.waitFor, which runs the main looper, so request
 * callbacks fire on this thread. All output is built in one StringBuilder and printed once.
 */
package com.almelix;

import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start (README): under Robolectric, with the backend stand-in on 127.0.0.1 at the port
 * that URL_GBase names, it creates the application (FBApplication, from the manifest) and the
 * manifest's launcher activity, lets the first requests answer, and prints which tab is current
 * and the texts its screen shows. Its name keeps it out of the test suite:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server must be up before the activity is built, because its first requests start
		// during setup().
		TestBackend.server();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is read from the manifest at run time. asSubclass throws
		// ClassCastException if it is not a TabActivity, and setup() takes it through create,
		// start and resume.
		TabActivity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(TabActivity.class), launch).setup().get();
		final TabHost host = main.getTabHost();
		TestBackend.waitFor(() -> filled(host.getCurrentView()));

		// The tab bar is the parent RadioGroup of one known button, looked up by resource name at
		// run time.
		RadioGroup tabs = (RadioGroup) main.findViewById(main.getResources().getIdentifier("radio_btn_shouye", "id", app.getPackageName())).getParent();
		StringBuilder out = new StringBuilder("\n" + app.getClass().getSimpleName() + " / " + main.getClass().getSimpleName() + "\n标签:");
		for (int i = 0; i < tabs.getChildCount(); i++) {
			String label = ((TextView) tabs.getChildAt(i)).getText().toString();
			out.append(i == host.getCurrentTab() ? " [" + label + "]" : " " + label);
		}
		// getCurrentActivity returns the activity hosted in the visible tab, not the TabActivity
		// itself.
		out.append("\n当前: " + main.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + "\n");
		texts(host.getCurrentView(), out);
		System.out.println(out);
	}

	/** Whether a list on the screen has rows: the first requests have answered. */
	private static boolean filled(View v) {
		if (v instanceof ListView) {
			return ((ListView) v).getCount() > 0;
		}
		boolean rows = false;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			rows |= filled(((ViewGroup) v).getChildAt(i));
		}
		return rows;
	}

	private static void texts(View v, StringBuilder out) {
		// A hidden view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t.length() == 0 && v instanceof EditText) {
				// An empty EditText prints its hint in brackets instead; a null hint prints as
				// [null].
				t = "[" + ((EditText) v).getHint() + "]";
			}
			if (t.length() > 0) {
				out.append("  ").append(t).append('\n');
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
