/*
 * Shows a full-screen splash and waits splashDelay milliseconds on a background thread. It then
 * checks runtime permissions on the main thread and opens the home screen. On API 23 and later,
 * the home screen opens only once every listed permission is granted; otherwise a request is made,
 * a toast appears and a tappable hint leading to the app's settings is shown. Opening the home
 * screen also starts loading feature flags from the remote database into MyApp when a network is
 * available.
 */
package com.jaldelio.duplicatephotofileremover.helper;

import app.dedup.DataChangeListener;
import app.dedup.DataFailure;
import app.dedup.DataNode;
import app.dedup.FilterFlags;
import app.dedup.NetworkChecker;
import app.dedup.RemoteDatabase;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.HomeScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends Activity {

    Thread delayThread = null;
    Handler handler = null;
    /**
     * Milliseconds the splash waits before the permission check.
     */
    public long splashDelay = 1000;
    TextView permissionText;
    /**
     * Set when the user answers a permission request, so the next check doesn't ask again at once;
     * that check clears it.
     */
    boolean permissionsAnswered = false;

    /**
     * The remote config load only attaches a listener. The home screen starts at once, and the
     * feature flags change whenever the data arrives. finish removes the splash from the back
     * stack.
     */
    private void openHomeScreen() {
        NetworkChecker nc = new NetworkChecker(SplashScreenActivity.this);
        if (nc.isNetworkAvailable()) {

            loadRemoteConfig();
        }

        Intent intent = new Intent(this, HomeScreenActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * Every child of "FireClass" is read as FilterFlags and stored in turn, so the last child
     * wins, and no children leaves the flags as they were. On failure the flags go back to the
     * all-true defaults.
     */
    private void loadRemoteConfig() {
        RemoteDatabase.getInstance().getRootReference().child("FireClass").addListener(new DataChangeListener() {
            @Override
            public void onDataChanged(DataNode dataSnapshot) {
                for(DataNode object: dataSnapshot.getChildren()) {
                    FilterFlags filterFlags = object.getValue(FilterFlags.class);
                    MyApp.getInstance(SplashScreenActivity.this).featureFlags = filterFlags;
                }
            }

            @Override
            public void onFailed(DataFailure databaseError) {
                MyApp.getInstance(SplashScreenActivity.this).featureFlags = new FilterFlags(true, true, true, true, true, true, true, true);
            }
        });
    }


    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests the
     * missing ones with request code 1, unless the user has just answered a request, and returns
     * false.
     */
    public boolean checkAndRequestPermissions() {

        int permissionReadContact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int permissionWriteContact = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionInternet = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int permissionNetwork = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionReadContact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_CONTACTS);
        }
        if (permissionWriteContact != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_CONTACTS);
        }
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionInternet != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.INTERNET);
        }
        if (permissionNetwork != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            if (!permissionsAnswered) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            }
            // Cleared on every failing check, so only the one check right after an answer skips
            // the request.
            permissionsAnswered = false;
            return false;
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsAnswered = true;
    }

    /**
     * Open this app's settings screen
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI carrying this app's name selects this app's own details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        //set fullscreen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        permissionText = (TextView) findViewById(R.id.textPermission);

        // The settings hint starts hidden on API 23 and lower. The delayed check can still reveal
        // it on API 23 itself, the only level where both conditions apply.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            permissionText.setVisibility(View.GONE);
        }
        permissionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAppSettings();
            }
        });

        // Created on the main thread, so runnables posted from the delay thread run on the UI
        // thread, where view changes and activity starts belong.
        handler = new Handler();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // A new thread is started on each resume, so returning to the splash, for example after
        // the permission dialog or app settings, runs the delay and the check again.
        delayThread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(splashDelay);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Runtime permissions exist from API 23 on; below that, the home
                            // screen opens without a check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkAndRequestPermissions()) {
                                    openHomeScreen();
                                } else {
                                    Toast.makeText(SplashScreenActivity.this, "Runtime Permission Needed!", Toast.LENGTH_SHORT).show();
                                    permissionText.setVisibility(View.VISIBLE);
                                }
                            } else {
                                openHomeScreen();
                            }
                        }
                    });

                } catch (InterruptedException e) {
                    // An interrupted sleep skips the permission check and opens the home screen at
                    // once.
                    openHomeScreen();
                }

            }
        };

        delayThread.start();
    }
}
