/*
 * Static helpers that let the UI tests act as a user would: launch the manifest's launcher, follow
 * an activity another one started, write files into external storage, lay out list rows, find
 * dialogs and press their buttons, and save screenshots. await is the core, and awaitDialog and
 * press build on it. It drives the main looper itself, so results that background threads post
 * there get run between polls. resetAppState is meant to run before each test, because AppState
 * outlives a single test.
 */
package com.jaldelio.duplicatephotofileremover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.dedup.AppState;
import app.dedup.DeviceContactsProvider;

/**
 * Drives the app under Robolectric as a user would: starts it from the launcher, lets time pass,
 * follows started activities and takes screenshots.
 */
public final class AppDriver {

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private AppDriver() {
	}

	/** Forgets what the process-wide AppState kept from an earlier test, as a new process would. */
	public static void resetAppState() {
		AppState state = AppState.getInstance(RuntimeEnvironment.getApplication());
		state.reloadSettings();
		state.clearFileGroups();
		state.clearContactGroups();
	}

	/** Writes a file under the device's external storage. */
	public static File write(String path, String content) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Creates missing parent folders, such as Music for "Music/a.mp3"; existing ones are left
		// as they are.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// UTF-8 bytes make an ASCII content its own byte count, so "song" gives a 4-byte file,
			// and the tests rely on these sizes.
			out.write(content.getBytes("UTF-8"));
		}
		return file;
	}

	/** The dialog shown last, once it is showing. */
	public static Dialog awaitDialog(int viewId) throws Exception {
		return await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The view id must be inside the dialog, so another dialog still showing, such as a
			// progress dialog, is not returned too early; null tells await to keep waiting.
			return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
		});
	}

	/** Presses a button of the yes/no or notice dialog once it shows. */
	public static void press(int button) throws Exception {
		// Waits for a dialog that holds this button, so a dialog posted later by a background
		// thread can still be pressed.
		awaitDialog(button).findViewById(button).performClick();
	}

	/** The text of a TextView. */
	public static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	/** The row view of a list position, laid out as on screen. */
	public static View row(ListView list, int position) {
		// setSelection scrolls the position into view and the 100 ms idle lets layout run.
		// getChildAt counts only visible children, so position 12 with first visible 10 gives
		// child 2.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Registers the device's contacts provider, as the device would provide it. */
	public static DeviceContactsProvider registerContactsProvider() {
		// Registering under ContactsContract.AUTHORITY routes the app's queries on contacts URIs
		// to this provider.
		return Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Starts the activity that the manifest declares as the launcher. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest declares a launcher activity", launch);
		// The class is loaded from the launch intent, so the tests never name the launcher
		// activity themselves.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch).setup();
	}

	/** Runs the main looper until the condition holds (background threads post to it), or fails. */
	public static <T> T await(Callable<T> condition) throws Exception {
		// The 20 s deadline uses wall-clock time, because background threads run in real time, not
		// in looper time.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// A result counts as ready when it is non-null and not Boolean.FALSE, so a condition
			// may return a Boolean or the object it waited for.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// The pause gives background threads time to work between looper runs.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Opens the activity that the given one started last, as the system would. */
	public static <A extends Activity> ActivityController<A> follow(Activity from, Class<A> type) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " was started", next);
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Writes a PNG of the activity's window under target/screens. */
	public static File screenshot(Activity activity, String name) throws Exception {
		// Idling first finishes pending layout and posted work before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the window must already be laid out,
		// as setup leaves it.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
