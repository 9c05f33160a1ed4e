package com.jaldelio.duplicatephotofileremover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.jaldelio.duplicatephotofileremover.activityies.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1 (start) and job 2 (home screen), from the launcher as the user opens the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };

	@Test
	public void launcherOpensTheHomeScreenWhenAllPermissionsAreGranted() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ActivityController<? extends Activity> splash = AppDriver.launch();
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		HomeScreenActivity home = AppDriver.follow(splash.get(), HomeScreenActivity.class).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, home.findViewById(R.id.bottomRel).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.topRel).getVisibility());
	}
}
