/*
 * Starts the app as a device would and writes screenshots of the splash and home screen. It grants
 * exactly the permissions the splash requests, so it follows whatever list the app asks for.
 */
package com.jaldelio.duplicatephotofileremover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jaldelio.duplicatephotofileremover.activityies.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start command (see README): runs the app under Robolectric as a device would, grants the
 * permissions the splash asks for, follows it to the home screen and writes a PNG of each screen
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.registerContactsProvider();
		ActivityController<? extends Activity> splash = AppDriver.launch();
		AppDriver.screenshot(splash.get(), "1-splash");
		// Waits until the splash has made a permission request and returns the requested names;
		// null means it has not asked yet.
		String[] asked = AppDriver.await(() -> shadowOf(splash.get()).getLastRequestedPermission() == null ? null
				: shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		// Pausing and resuming makes the splash check its permissions again once they are granted,
		// which lets it move on.
		splash.pause().resume();
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		ActivityController<HomeScreenActivity> home = AppDriver.follow(splash.get(), HomeScreenActivity.class);
		// Three seconds of simulated time let delayed home-screen work finish before the
		// screenshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("Home screen: " + AppDriver.screenshot(home.get(), "2-home").getAbsolutePath());
	}
}
