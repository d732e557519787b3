/*
 * Holds four Robolectric shadows and no code of its own; the private constructor keeps it from
 * being instantiated.
 */
package com.almelix;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The main screen is a TabActivity whose tabs are activities. Robolectric stands in for TabHost,
 * its TabSpec and TabActivity with fakes that never start a tab's activity: these shadows (named
 * in robolectric.properties) let the framework's own classes run, and tell ActivityThread that no
 * activity belongs to the SDK sandbox, which Robolectric lacks, so LocalActivityManager starts the
 * tabs.
 */
public final class FrameworkTabs {

	private FrameworkTabs() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/**
	 * Extending ShadowActivityGroup keeps the inherited ActivityGroup shadow behaviour while
	 * TabActivity's own methods run for real.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	/**
	 * The class is named by string because it is absent from the public SDK jar, and
	 * isInAndroidSdk = false tells Robolectric so.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Answering false for every intent makes each tab's activity count as an ordinary one.
			return false;
		}
	}
}
