/*
 * Covers app start, the home screen, its rate dialog, and the ads and feature flags. start()
 * grants every permission, launches the splash and follows it to the home screen. Other tests
 * build single activities directly. Each test begins with reset app state and an active Wi-Fi
 * network. The flag test points RemoteDatabase at a temporary JSON file through a system property.
 * tearDown clears that property so later tests do not read the file. The rate-dialog tests read
 * the "DUPLICATE_PHOTOS_FINDER" preferences to check what the dialog stores.
 */
package com.jaldelio.duplicatephotofileremover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.RatingBar;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.jaldelio.duplicatephotofileremover.activityies.DuplicateResultActivity;
import com.jaldelio.duplicatephotofileremover.activityies.DuplicatefinderActivity;
import com.jaldelio.duplicatephotofileremover.activityies.HomeScreenActivity;
import com.jaldelio.duplicatephotofileremover.activityies.SettingsActivity;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateCntctActivity;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.time.Duration;

import app.dedup.FileItem;
import app.dedup.RemoteDatabase;
import app.dedup.SearchRepository;

/** Start, the home screen, the rate dialog, and the ads and feature flags. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Every runtime permission that start() grants up front, so the splash has nothing left to
	 * request.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };

	@Test
	public void launcherOpensTheHomeScreenWhenAllPermissionsAreGranted() throws Exception {
		HomeScreenActivity home = start();
		// After three seconds of simulated time the home screen must show the bottom layout and
		// have hidden the top one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, home.findViewById(R.id.bottomRel).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.topRel).getVisibility());
	}

	@Before
	public void setUp() {
		AppDriver.resetAppState();
		online(true);
	}

	@After
	public void tearDown() {
		System.clearProperty(RemoteDatabase.FILE_PROPERTY);
	}

	static void online(boolean online) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online gives a connected Wi-Fi network. Offline sets no active network, which the ad
		// code sees as no connection.
		shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the app with every permission granted and returns the home screen it opens; the splash ends. */
	static HomeScreenActivity start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		ActivityController<? extends Activity> splash = AppDriver.launch();
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// The splash must finish itself once it has started the next screen.
		assertTrue(splash.get().isFinishing());
		return AppDriver.follow(splash.get(), HomeScreenActivity.class).get();
	}

	@Test
	public void aRefusedPermissionShowsTheLinkToThisAppsSettings() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		// Denying one permission makes the splash request it, show the toast and reveal the
		// settings link.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<? extends Activity> splash = AppDriver.launch();
		Activity activity = splash.get();
		AppDriver.await(() -> shadowOf(activity).getLastRequestedPermission());
		assertEquals("Runtime Permission Needed!", ShadowToast.getTextOfLatestToast());
		View link = activity.findViewById(R.id.textPermission);
		assertEquals(View.VISIBLE, link.getVisibility());
		// The only activity started is the system request for the single denied permission;
		// nothing else may follow it.
		Intent asked = shadowOf(activity).getNextStartedActivity();
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The link opens this app's details page in system settings, addressed by a "package:"
		// URI.
		link.performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
		assertNotNull(MyApp.getInstance(activity).getRegularTypeface());
		assertNotNull(MyApp.getInstance(activity).getItalicTypeface());
	}

	@Test
	public void flagsFromTheRemoteDatabaseSwitchEachScreensInterstitial() throws Exception {
		File flags = File.createTempFile("flags", ".json");
		try (FileOutputStream out = new FileOutputStream(flags)) {
			// Of the "old" and "new" entries under FireClass, the app must use "new": isFirst true
			// and isThird false.
			out.write(("{\"FireClass\": {\"old\": {\"isFirst\": false, \"isThird\": true},"
					+ " \"new\": {\"isFirst\": true, \"isThird\": false}}}").getBytes("UTF-8"));
		}
		System.setProperty(RemoteDatabase.FILE_PROPERTY, flags.getPath());
		HomeScreenActivity home = start();
		MyApp app = MyApp.getInstance(home);
		assertTrue(app.featureFlags.isFirst);
		assertFalse(app.featureFlags.isThird);
		assertTrue(((NativeExpressAdView) home.findViewById(R.id.adView)).isLoaded());
		// Clearing both ads shows which ones each screen creates on its own.
		app.interstitialAd = null;
		app.secondAd = null;
		Robolectric.buildActivity(DuplicatefinderActivity.class).setup();
		// With isFirst on, the finder screen creates and loads the interstitial.
		assertTrue(app.interstitialAd.isLoaded());
		Robolectric.buildActivity(DuplicateResultActivity.class).setup();
		// With isThird off, the result screen must not create the second ad.
		assertNull(app.secondAd);

		System.clearProperty(RemoteDatabase.FILE_PROPERTY);
		// Without the file, start() loads flags again into the same app object; isThird is then on
		// and the result screen loads its ad.
		start();
		assertTrue(app.featureFlags.isThird);
		Robolectric.buildActivity(DuplicateResultActivity.class).setup();
		assertTrue(app.secondAd.isLoaded());

		app.interstitialAd = null;
		// With no network, the home native ad does not load and the finder creates no
		// interstitial, even though isThird is still on.
		online(false);
		HomeScreenActivity offline = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		assertFalse(((NativeExpressAdView) offline.findViewById(R.id.adView)).isLoaded());
		Robolectric.buildActivity(DuplicatefinderActivity.class).setup();
		assertNull(app.interstitialAd);
	}

	@Test
	public void homeButtonsMenuAndBackOpenTheirScreensAndTheRateDialog() throws Exception {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(R.id.btnDupFileHS).performClick();
		assertEquals(DuplicatefinderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnDupContHS).performClick();
		assertEquals(DuplicateCntctActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.btnSettingsHS).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		shadowOf(home).clickMenuItem(R.id.action_rate_share);
		assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
		shadowOf(home).clickMenuItem(R.id.action_more);
		assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
		shadowOf(home).clickMenuItem(R.id.action_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

		// Two files in group 1 count as an earlier result, so the finder button first asks through
		// a dialog.
		SearchRepository.getInstance(home).insertFile(new FileItem("a", "/a"), 1);
		SearchRepository.getInstance(home).insertFile(new FileItem("b", "/b"), 1);
		home.findViewById(R.id.btnDupFileHS).performClick();
		// Answering with btnNOAD opens the finder and must clear the stored groups.
		AppDriver.press(R.id.btnNOAD);
		assertEquals(DuplicatefinderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, SearchRepository.getInstance(home).listFileGroups().size());

		// The first back shows the rate dialog instead of leaving. Once "do not show" is ticked,
		// the next back finishes.
		home.onBackPressed();
		Dialog rate = AppDriver.awaitDialog(R.id.ratingBar);
		rate.findViewById(R.id.doNotShow).performClick();
		rate.dismiss();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void rateDialogStarsBoxLogosAndRateButton() throws Exception {
		SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("DUPLICATE_PHOTOS_FINDER", 0);
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.onBackPressed();
		Dialog rate = AppDriver.awaitDialog(R.id.ratingBar);
		// The logo opens the store listing but keeps the dialog open.
		rate.findViewById(R.id.logo_water).performClick();
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://details?id="));
		assertTrue(rate.isShowing());
		// The box toggles the "donotshow" preference on each click, true and then false again.
		rate.findViewById(R.id.doNotShow).performClick();
		assertTrue(preferences.getBoolean("donotshow", false));
		rate.findViewById(R.id.doNotShow).performClick();
		assertFalse(preferences.getBoolean("donotshow", true));
		((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
		assertFalse(shadowOf(home).getNextStartedActivity().getDataString().endsWith(home.getPackageName()));
		assertFalse(preferences.getBoolean("rate", false));
		assertTrue(home.isFinishing());

		home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.onBackPressed();
		((RatingBar) AppDriver.awaitDialog(R.id.ratingBar).findViewById(R.id.ratingBar)).setRating(5);
		assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(preferences.getBoolean("rate", false));

		home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.onBackPressed();
		rate = AppDriver.awaitDialog(R.id.ratingBar);
		// The rate button closes the dialog and finishes the home screen.
		rate.findViewById(R.id.rateButton).performClick();
		assertFalse(rate.isShowing());
		assertTrue(home.isFinishing());
	}
}
