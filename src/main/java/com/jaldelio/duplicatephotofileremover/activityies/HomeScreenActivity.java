/*
 * Serves as the home screen, with entry points for finding duplicate photos, finding duplicate
 * contacts, and opening settings. It also handles the store, rate and share menu actions. Each
 * finder button first checks for groups left by an earlier search. If there are none, it opens the
 * matching finder screen. If there are some, a dialog lets the user either restore them into the
 * result screen via the shared AppState, or clear them from both SearchRepository and AppState and
 * start over. On the contact path, restoring also refreshes every entry against the contacts
 * provider before the results open.
 */
package com.jaldelio.duplicatephotofileremover.activityies;

import app.dedup.ActionType;
import app.dedup.AppState;
import app.dedup.BaseActivity;
import android.support.v4.content.ContextCompat;
import app.dedup.DuplicateContactHandler;
import app.dedup.FolderGroup;
import app.dedup.MessageDialog;
import app.dedup.NetworkChecker;
import app.dedup.RateDialog;
import app.dedup.ResultEntry;
import app.dedup.ResultGroup;
import app.dedup.SearchRepository;
import app.dedup.StringUtils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateCntctActivity;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateContactsResultActivity;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;

import java.util.Iterator;
import java.util.List;

public class HomeScreenActivity extends BaseActivity {
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private Button findPhotosButton;
    private Button findContactsButton;
    private Button settingsButton;
    /**
     * Shared by both restore dialogs. Their click listeners dismiss whatever dialog this field
     * holds when they run, so it is assigned before show() and is overwritten each time a finder
     * button opens a new dialog.
     */
    private AlertDialog alertDialog = null;
    /**
     * Created in onCreate and read again by the delayed runnable there, so it must be set before
     * that runnable fires.
     */
    NetworkChecker connectionChecker = null;
    private Toolbar toolbar = null;

    // Drops groups with fewer than two entries and refreshes each entry from the contacts
    // provider; entries that can no longer be found are marked for deletion.
    private void resolveGroups(List<ResultGroup> contactGroups) {
        // One handler is built per call and reused for every provider lookup across all groups.
        DuplicateContactHandler contactHandler = new DuplicateContactHandler(getContentResolver());
        Iterator<ResultGroup> iterator = contactGroups.iterator();
        while (iterator.hasNext()) {
            ResultGroup next = iterator.next();
            // A group whose item list is null is neither removed nor refreshed; it stays in the
            // list unchanged.
            if (next.getItems() != null) {
                // For example, a group holding one entry is dropped through the iterator, which
                // avoids a concurrent-modification failure while looping.
                if (next.getItems().size() < 2) {
                    iterator.remove();
                } else {
                    // The title is read once per group. While it stays blank, each entry gets a
                    // chance to supply one. If the first entry has no match, the title becomes "",
                    // which is still blank, so the second entry's name can fill it. Once a
                    // non-blank title is set, later entries leave it alone.
                    String title = next.getTitle();
                    for (ResultEntry entry : next.getItems()) {
                        String contactId = entry.getContactId();
                        ResultEntry resultEntry = null;
                        // Only the first returned entry is used.
                        List<ResultEntry> phoneEntries = contactHandler.getPhoneEntries(contactId, null);
                        if (phoneEntries != null && !phoneEntries.isEmpty()) {
                            resultEntry = phoneEntries.get(0);
                        }
                        if (StringUtils.isBlank(title)) {
                            if (resultEntry == null) {
                                title = "";
                            } else {
                                title = resultEntry.getName();
                            }
                            next.setTitle(title);
                        }
                        // An entry with no provider match, or a match without numbers, is marked
                        // DELETE. Otherwise its numbers, name and account name are replaced by
                        // those of the first match.
                        if (resultEntry == null || resultEntry.getPhoneNumbers().isEmpty()) {
                            entry.setAction(ActionType.DELETE);
                        } else {
                            entry.setPhoneNumbers(resultEntry.getPhoneNumbers());
                            entry.setName(resultEntry.getName());
                            entry.setAccountName(resultEntry.getAccountName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps groups whose file list is null. Removes any group with zero or one file, since such a
     * group has nothing to compare.
     */
    private void removeSmallGroups(List<FolderGroup> list) {
        Iterator<FolderGroup> iterator = list.iterator();
        while (iterator.hasNext()) {
            FolderGroup next = iterator.next();
            if (next.getFiles() != null && next.getFiles().size() < 2) {
                iterator.remove();
            }
        }
    }

    /**
     * The result of MyApp.getInstance is discarded, and the ad request then reads the static
     * adConfig field.
     */
    private void initAds() {
        NativeExpressAdView mAdView = (NativeExpressAdView) findViewById(R.id.adView);
        MyApp.getInstance(this);
        mAdView.loadAd(MyApp.adConfig);
    }

    /**
     * The saved file groups come only from SearchRepository. AppState is written only on the
     * restore path below.
     */
    private void openPhotoFinder() {
        final List<FolderGroup> fileGroups = SearchRepository.getInstance(getApplicationContext()).listFileGroups();
        // A null or empty result means there is no earlier session, so the finder opens directly
        // without a dialog.
        if (fileGroups == null || fileGroups.isEmpty()) {
            Intent intent = new Intent();
            intent.setClass(HomeScreenActivity.this, DuplicatefinderActivity.class);
            startActivity(intent);
            return;
        }
        alertDialog = new MessageDialog(this, new View.OnClickListener() {
            public void onClick(View view) {
                // Pruning happens at click time on the same list that was loaded, just before it
                // is handed to AppState for the result screen.
                removeSmallGroups(fileGroups);
                Intent intent = new Intent();
                intent.setClass(HomeScreenActivity.this, DuplicateResultActivity.class);
                AppState.getInstance(getApplicationContext()).setFileGroups(fileGroups);
                startActivity(intent);
                alertDialog.dismiss();
            }
        }, new View.OnClickListener() {
            public void onClick(View view) {
                // The discard path clears both the stored files and the in-memory groups, so the
                // next visit to this screen finds nothing to restore.
                SearchRepository.getInstance(getApplicationContext()).clearFiles();
                AppState.getInstance(getApplicationContext()).clearFileGroups();
                Intent intent = new Intent();
                intent.setClass(HomeScreenActivity.this, DuplicatefinderActivity.class);
                startActivity(intent);
                alertDialog.dismiss();
            }
        }).buildDialog(getString(R.string.alert_restore_session_msg), getString(R.string.alert_restore_session_title));
        alertDialog.show();
    }

    /**
     * In-memory groups in AppState take priority over the repository. The repository is queried
     * only when AppState holds a null or empty list.
     */
    private void openContactFinder() {
        List<ResultGroup> contactGroups;
        // AppState.getInstance is called up to three times here and again below. Each call reads
        // the groups afresh rather than caching them.
        boolean hasHeldGroups = !(AppState.getInstance(getApplicationContext()).getContactGroups() == null || AppState.getInstance(getApplicationContext()).getContactGroups().isEmpty());
        if (hasHeldGroups) {
            contactGroups = AppState.getInstance(getApplicationContext()).getContactGroups();
        } else {
            contactGroups = SearchRepository.getInstance(getApplicationContext()).listContactGroups();
        }
        if (contactGroups == null || contactGroups.isEmpty()) {
            Intent intent = new Intent(HomeScreenActivity.this, DuplicateCntctActivity.class);
            // Single-top keeps the contact finder from being stacked again if it is already at the
            // top of the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        }
        final List<ResultGroup> finalContactGroups = contactGroups;
        alertDialog = new MessageDialog(this, new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(HomeScreenActivity.this, DuplicateContactsResultActivity.class);
                // Refreshing runs inside the click handler, on the main thread, before the groups
                // are stored. Every entry of every surviving group costs one provider query before
                // the result screen starts.
                resolveGroups(finalContactGroups);
                AppState.getInstance(getApplicationContext()).setContactGroups(finalContactGroups);
                startActivity(intent);
                alertDialog.dismiss();
            }
        }, new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing mirrors the photo path: the stored contacts and the AppState groups are
                // both emptied before a fresh search.
                SearchRepository.getInstance(getApplicationContext()).clearContacts();
                AppState.getInstance(getApplicationContext()).clearContactGroups();
                Intent intent = new Intent(HomeScreenActivity.this, DuplicateCntctActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                alertDialog.dismiss();
            }
        }).buildDialog(getString(R.string.alert_restore_session_msg), getString(R.string.alert_restore_session_title));
        alertDialog.show();
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);


    }

    /**
     * When the "donotshow" preference is false or absent, back shows the rate dialog instead of
     * closing the screen. Only when the flag is true does this method finish the activity itself.
     */
    public void onBackPressed() {
        boolean show = getSharedPreferences("DUPLICATE_PHOTOS_FINDER", Context.MODE_PRIVATE).getBoolean("donotshow", false);

        if (!show)
            RateDialog.showRateDialog(HomeScreenActivity.this);
        else
            finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Orientation is fixed so the sensor cannot rotate the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.home_screen);

        setupToolbar();

        connectionChecker = new NetworkChecker(HomeScreenActivity.this);

        // Ads are loaded only if the network is available while the screen is being created; a
        // later connection does not trigger a load.
        if (connectionChecker.isNetworkAvailable())
            initAds();

        topLayout = (RelativeLayout) findViewById(R.id.topRel);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomRel);
        findPhotosButton = (Button) findViewById(R.id.btnDupFileHS);
        findContactsButton = (Button) findViewById(R.id.btnDupContHS);
        settingsButton = (Button) findViewById(R.id.btnSettingsHS);

        findPhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoFinder();
            }
        });

        findContactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactFinder();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(HomeScreenActivity.this, SettingsActivity.class);
                startActivity(intent);

            }
        });

        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // After 3000 ms, the top layout is hidden and the bottom layout is shown. Both views are
        // looked up below, before this runnable can run.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                topLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                if (connectionChecker.isNetworkAvailable()) {
                }
            }
        }, 3000);



        // All three buttons share the regular typeface provided by MyApp.
        findPhotosButton.setTypeface(MyApp.getInstance(HomeScreenActivity.this).getRegularTypeface());

        findContactsButton.setTypeface(MyApp.getInstance(HomeScreenActivity.this).getRegularTypeface());
        settingsButton.setTypeface(MyApp.getInstance(HomeScreenActivity.this).getRegularTypeface());

        // Ripple drawables are applied only on Lollipop and above; older devices keep the
        // backgrounds defined in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findPhotosButton.setBackground(ContextCompat.getDrawable(HomeScreenActivity.this, R.drawable.ripple_btn_2));
            findContactsButton.setBackground(ContextCompat.getDrawable(HomeScreenActivity.this, R.drawable.ripple_btn_1));
            settingsButton.setBackground(ContextCompat.getDrawable(HomeScreenActivity.this, R.drawable.ripple_btn_3));
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates the share menu, which supplies the more-apps, rate and share items handled
        // below.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_share, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's home item routes through onBackPressed, so it may show the rate dialog
            // rather than close the screen.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }

            case R.id.action_more: {
                // The market: scheme is tried first. If no installed app handles it,
                // ActivityNotFoundException triggers the web search page instead.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Kios+Media"));
                // These flags open the store in a separate document task and keep it out of this
                // activity's history.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?" + "id=" + "Kios+Media")));
                }
                return true;
            }
            case R.id.action_rate_share: {

                // Opens this app's own store listing, with the same fallback from the market:
                // scheme to a web URL.
                android.net.Uri uri = android.net.Uri.parse("market://details?id=com.jaldelio.duplicatephotofileremover");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?" + "id=" + "com.jaldelio.duplicatephotofileremover")));
                }


                return true;
            }
            case R.id.action_share: {


                // Any exception while building or starting the share chooser is caught and
                // ignored, and the item is still reported as handled.
                try {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");

                    // The subject carries the package name, and the text carries a recommendation
                    // line plus the store link.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "com.jaldelio.duplicatephotofileremover");

                    sharingIntent.putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            "\n" + "Let me recommend you this application\n\n"
                                    + "https://play.google.com/store/apps/details?id=com.jaldelio.duplicatephotofileremover"
                                    + " \n\n");

                    startActivity(Intent.createChooser(sharingIntent,
                            "choose one"));
                } catch (Exception e) {

                }

                return true;
            }
        }

        // Items not matched above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only delegates to the superclass; no dialog or handler cleanup happens here.
     */
    protected void onDestroy() {
        super.onDestroy();
    }
}
