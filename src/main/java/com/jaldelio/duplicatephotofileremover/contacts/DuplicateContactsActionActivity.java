/*
 * Shows one group of duplicate contacts passed in by the launching intent, lets the user pick
 * entries, and after a confirmation dialog deletes them through DuplicateContactHandler or joins
 * them through ContactJoiner. onCreate reads the group, match mode and total count from the
 * extras, and those fields then decide the summary text, which delete call is made and whether
 * select-all appears. Each contact deleted, merged or found gone after viewing is removed from the
 * shared contacts list, has its id added to deletedIds and is reported to SearchRepository.
 * onBackPressed hands deletedIds back to the caller. Viewing a contact starts the system viewer
 * with request code 112, and onActivityResult rechecks that contact when the viewer returns.
 */
package com.jaldelio.duplicatephotofileremover.contacts;

import app.dedup.BaseActivity;
import app.dedup.ActionType;
import app.dedup.ContactMatchMode;
import app.dedup.ContactJoiner;
import app.dedup.MessageDialog;
import app.dedup.DuplicateContactHandler;
import app.dedup.NetworkChecker;
import app.dedup.ContactGroupAdapter;
import app.dedup.SearchRepository;
import app.dedup.ResultGroup;
import app.dedup.ResultEntry;
import app.dedup.InterstitialAdWrapper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.helper.MyApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DuplicateContactsActionActivity extends BaseActivity {

	private Button deleteButton;
	private Button mergeButton;
	private ExpandableListView contactList;
	/**
	 * Set from the group's items in onCreate. Removals here are pushed to the adapter by
	 * refreshList, and updateSummary reports its size.
	 */
	private List<ResultEntry> contacts = null;
	/**
	 * Nothing in this class adds entries to this set; it is handed out by getSelectedContacts and
	 * is only read and cleared here.
	 */
	private Set<ResultEntry> selectedContacts = new HashSet<ResultEntry>();
	/**
	 * Ids of contacts deleted, merged or found gone after viewing. onBackPressed returns them
	 * under INTENT_BUNDLE_DELETED_LIST. It is created as an ArrayList, which the cast there relies
	 * on.
	 */
	private List<String> deletedIds = new ArrayList<String>();
	/**
	 * Its title is shown in the summary. In BY_PHONE_NO mode the title is also passed to the
	 * handler when deleting and when rechecking a viewed contact.
	 */
	private ResultGroup searchCriteria = new ResultGroup();
	/**
	 * Kept as the default when the launching intent carries no INTENT_BUNDLE_SEARCH_TYPE extra.
	 */
	private ContactMatchMode searchType = ContactMatchMode.BY_PHONE_NO;
	/**
	 * Copied from searchCriteria.getPosition() in onCreate. It is shown in the summary and passed
	 * unchanged to every SearchRepository call.
	 */
	private int totalCount;
	/**
	 * The entry last opened in the viewer, set just before launchContactIntent so onActivityResult
	 * knows which contact to recheck.
	 */
	private ResultEntry selectedContact = null;
	private AlertDialog dialog;
	/**
	 * Created in onCreate before the first loadAndShowAd call, which dereferences it.
	 */
	NetworkChecker connectionChecker = null;
	private CheckBox selectAllCheckBox;
	private TextView selectAllLabel;

	private Toolbar toolbar=null;

    /**
     * The positive listener runs the delete or merge chosen by action and then dismisses. Any
     * other ActionType value only dismisses, and the negative listener also only dismisses. Both
     * listeners read the dialog field, so a later call replaces the dialog they close.
     */
    private void showConfirmDialog(final ActionType action, final String msg,
                                   final String title) {
        View.OnClickListener posFunction = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                switch (action) {
                    case DELETE_CONTACT:
                        deleteSelectedContacts();
                        break;
                    case MERGE_CONTACT:
                        mergeSelectedContacts();
                        break;
                }
                dialog.dismiss();
            }
        };

        View.OnClickListener func = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        };
        // The field is assigned before show, so it is already set when either button is clicked.
        dialog = new MessageDialog(this, posFunction, func).buildDialog(msg, title);
        dialog.show();
    }

    private void viewContact(ResultEntry contactToView) {
        launchContactIntent(contactToView);
    }

    /**
     * Long.parseLong throws NumberFormatException if the contact id is not numeric. setData
     * replaces the Phone.CONTENT_URI given to the constructor, so an id of "42" opens the contact
     * whose URI ends in /contacts/42. Request code 112 is the one onActivityResult checks.
     */
    private void launchContactIntent(ResultEntry selectedItem) {
        Intent i = new Intent(Intent.ACTION_VIEW, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        Uri uri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI, Long.parseLong(selectedItem.getContactId()));
        i.setData(uri);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
       this.startActivityForResult(i, 112);
    }

    /**
     * The first column shows the fixed totalCount and the second shows the current list size.
     * Because of that, it is called again after entries are removed, to refresh the second figure.
     */
    private void updateSummary() {
        if (ContactMatchMode.BY_NAME == this.searchType) {
            ((TextView) findViewById(R.id.lblContactCRA)).setText(R.string.lbl_contact);
        } else {
            ((TextView) findViewById(R.id.lblContactCRA)).setText(R.string.lbl_contact_no);
        }
        ((TextView) findViewById(R.id.txtSmryCol1CRA)).setText(Integer.toString(totalCount));
        ((TextView) findViewById(R.id.txtSmryCol2CRA)).setText(Integer.toString(contacts.size()));
        ((TextView) findViewById(R.id.txtContactNoCRA)).setText(searchCriteria.getTitle());
    }

    /**
     * Each selected entry is deleted by id. In BY_PHONE_NO mode the group's number goes in as the
     * second argument; in other modes null does. The entry then leaves the list, its id is
     * recorded, its phone number fills the next deleteKeys slot, and the adapter is refreshed. For
     * example, three entries whose deletes return 1, 0 and 2 give count 3. If every delete returns
     * 0, the entries are still removed from the list and deletedIds, but the repository is not
     * told and the selection is kept.
     */
    private void deleteSelectedContacts() {
        int i = 0;
        int count = 0;
        String deleteKeys[] = new String[selectedContacts.size()];
        DuplicateContactHandler dh = new DuplicateContactHandler(getContentResolver());
        for (ResultEntry entry : selectedContacts) {
            if (ContactMatchMode.BY_PHONE_NO == this.searchType) {
                count += dh.deleteContacts(entry.getContactId(), searchCriteria.getTitle());
            } else {
                count += dh.deleteContacts(entry.getContactId(), null);
            }
            this.contacts.remove(entry);
            deletedIds.add(entry.getContactId());
            deleteKeys[i] = entry.getPhoneNumber();
            refreshList();
            i++;
        }
        // count adds up the rows of every delete, so the repository update and clearing of the
        // selection run when any delete reported at least one row.
        if (count > 0) {
            // A repository failure is swallowed. In that case the selection is not cleared,
            // although the list and deletedIds have already changed.
            try {
                SearchRepository.getInstance(getApplicationContext()).deleteContacts(this.totalCount, deleteKeys);
                this.selectedContacts.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs only with at least two selected entries. It collects the raw contact id of every phone
     * entry of each selected contact and joins them in one call. For example, contacts with raw
     * ids [5] and [7, 8] give joinContacts([5, 7, 8], true).
     */
    private void mergeSelectedContacts() {
        int i = 0;
        if (selectedContacts != null && selectedContacts.size() > 1) {
            List<Long> mergeList = new ArrayList<Long>();
            String deleteKeys[] = new String[selectedContacts.size()];
            DuplicateContactHandler dh = new DuplicateContactHandler(getContentResolver());
            for (ResultEntry entry : selectedContacts) {
                List<ResultEntry> mergeRsltList = dh.getPhoneEntries(entry.getContactId());
                if (mergeRsltList != null) {
                    for (ResultEntry entryMerg : mergeRsltList) {
                        mergeList.add(Long.valueOf(entryMerg.getRawContactId()));
                    }
                }
            }
            ContactJoiner cm = new ContactJoiner(getContentResolver());
            // The array is sized to the list, so toArray fills it exactly.
            boolean result = cm.joinContacts(mergeList.toArray(new Long[mergeList.size()]), true);
            Toast.makeText(this, "Contact merged: " + result,
                    Toast.LENGTH_SHORT).show();
            // When the join fails, the list, deletedIds and selection all stay as they were.
            if (result) {
                try {
                    for (ResultEntry entry : selectedContacts) {
                        // The per-entry catch lets one failing entry be skipped without stopping
                        // the rest of the loop.
                        try {
                            deletedIds.add(entry.getContactId());
                            deleteKeys[i] = entry.getPhoneNumber();
                            this.contacts.remove(entry);
                            i++;
                        } catch (Exception e) {
                        }
                    }
                    // All selected entries leave the list, and their keys go to the repository, in
                    // one call after the loop.
                    SearchRepository.getInstance(getApplicationContext()).deleteContacts(this.totalCount, deleteKeys);
                    refreshList();
                    selectedContacts.clear();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Pushes the current contacts list to the adapter set in onCreate, which must be a
     * ContactGroupAdapter for this cast.
     */
    private void refreshList() {
        ContactGroupAdapter adpt = (ContactGroupAdapter) contactList
                .getExpandableListAdapter();
        adpt.setContacts(contacts);
    }

    // Method to add back button on toolbar
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is checked for null before the home button is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Does nothing unless the network is available and featureFlags.isSeven is set. The
     * interstitial is created lazily and kept on the object returned by MyApp.getInstance, not on
     * this activity. A call while it is neither loaded nor loading starts a load; a call after it
     * has loaded shows it; a call while it is loading does nothing. So the call from onCreate
     * usually loads the ad, and a later showAd displays it.
     */
    public  void loadAndShowAd() {
        if(connectionChecker.isNetworkAvailable() && MyApp.getInstance(this).featureFlags.isSeven) {
        if(MyApp.getInstance(this).sixthAd == null){
            MyApp.getInstance(this).sixthAd = new InterstitialAdWrapper(getApplicationContext());

            MyApp.getInstance(this).sixthAd.setAdUnitId(getResources().getString(R.string.test_interstitial_ad_unit_id));
        }

        if(MyApp.getInstance(this).sixthAd != null && !MyApp.getInstance(this).sixthAd.isLoaded() && !MyApp.getInstance(this).sixthAd.isLoading()){
            MyApp.getInstance(this).sixthAd.loadAd(MyApp.getInstance(this).adConfig);
        }

        else if( MyApp.getInstance(this).sixthAd.isLoaded()){
            MyApp.getInstance(this).sixthAd.show();
        }

        }
    }

    public void showAd(){


        loadAndShowAd();
    }

    /**
     * Returns the field itself, so whatever the caller puts in this set is exactly what delete and
     * merge act on.
     */
    public Set<ResultEntry> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both OK and CANCELED are accepted, so the contact is rechecked however the viewer was
        // closed.
        if ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED)) {
            boolean isFound = false;
            switch (requestCode) {
                case 112:
                    if (this.selectedContact != null) {
                        DuplicateContactHandler dh = new DuplicateContactHandler(getContentResolver());
                        // By number, only entries with a number that matches the group's number
                        // (PhoneNumberUtils.compare) are read.
                        List<ResultEntry> contactList = dh.getPhoneEntries(this.selectedContact.getContactId(),
                                ContactMatchMode.BY_PHONE_NO == this.searchType ? searchCriteria.getTitle() : null);
                        // Only the first returned entry is checked. No entries, a null first
                        // entry, or a different name in BY_NAME mode all count as the contact
                        // being gone.
                        if (contactList != null && !contactList.isEmpty()) {
                               isFound = true;
                               ResultEntry phoneEntry = contactList.get(0);
                            // The contact still exists but may no longer match the duplicate criteria
                            if (phoneEntry == null) {
                                isFound = false;
                            } else if ((ContactMatchMode.BY_NAME == this.searchType) && !phoneEntry.getName().equals(selectedContact.getName())) {
                                isFound = false;
                            }

                        }
                        // A contact that is gone is marked DELETE, written to the repository,
                        // dropped from the list and recorded in deletedIds. The summary is
                        // refreshed because the list size changed.
                        if (!isFound) {
                            deletedIds.add(this.selectedContact.getContactId());
                            this.selectedContact.setAction(ActionType.DELETE);
                            SearchRepository.getInstance(getApplicationContext()).upsertContact(this.selectedContact, this.totalCount);
                            this.contacts.remove(selectedContact);
                            refreshList();
                            updateSummary();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // showAd runs before the result is set; it may display a loaded interstitial or only start
        // a load.
        showAd();
        Intent finalActivity = new Intent();
        finalActivity.putStringArrayListExtra(
                "INTENT_BUNDLE_DELETED_LIST", (ArrayList<String>) this.deletedIds);
        // When this activity is hosted inside a parent activity, the result is set on the parent
        // instead.
        if(getParent() == null){
            setResult(RESULT_OK, finalActivity);
        } else{
            getParent().setResult(RESULT_OK, finalActivity);
        }
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        // The packed group and child position is turned into a flat list position to find the
        // entry that was long-pressed.
        ResultEntry selectedItem = (ResultEntry) contactList.getItemAtPosition(contactList.getFlatListPosition(info.packedPosition));
        switch (item.getItemId()) {
            // Item ids are indexes into contacts_action_array, set in onCreateContextMenu: 0 opens
            // the viewer and 1 hides the entry.
            case 0:
                this.selectedContact = selectedItem;
                viewContact(selectedItem);
                break;
            case 1:
                // The entry is only taken off the displayed list. Nothing is deleted, its id is
                // not added to deletedIds, and it stays in selectedContacts.
                contacts.remove(selectedItem);
                refreshList();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Stop the screen from rotating automatically.
        setContentView(R.layout.contact_result_actions);
        // Without extras, searchCriteria keeps its default instance and contacts stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            searchCriteria = extras.getParcelable("INTENT_BUNDLE_SEARCH_VO");
            contacts = searchCriteria.getItems();
            totalCount = searchCriteria.getPosition();
            String sType = extras.getString("INTENT_BUNDLE_SEARCH_TYPE");
            if (sType != null) {
                // valueOf needs the exact enum constant name and throws IllegalArgumentException
                // for any other string.
                searchType = ContactMatchMode.valueOf(sType);
            }
        }

        setupToolbar();
        connectionChecker = new NetworkChecker(this);
        // connectionChecker is created just above, because loadAndShowAd uses it.
        loadAndShowAd();
        deleteButton = (Button) findViewById(R.id.btnDeleteContcts);
        mergeButton = (Button) findViewById(R.id.btnMergeCnts);
        contactList = (ExpandableListView) findViewById(R.id.expListVwCntctRA);
        selectAllCheckBox = (CheckBox) findViewById(R.id.chkSelectAllRA);
        selectAllLabel = (TextView) findViewById(R.id.txtSelectAllRA);
        // Select-all is offered only when matching by phone number, and its listener is registered
        // only in that mode too.
        if (ContactMatchMode.BY_PHONE_NO == this.searchType) {
            selectAllLabel.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.VISIBLE);
        } else {
            selectAllLabel.setVisibility(View.GONE);
            selectAllCheckBox.setVisibility(View.GONE);
        }
        contactList.setAdapter(new ContactGroupAdapter(this, contacts));
        contactList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1,
                                        int arg2, int arg3, long arg4) {
                ResultEntry res = (ResultEntry) contactList
                        .getExpandableListAdapter().getChild(arg2, arg3);
                // The tapped entry is stored before the viewer opens, so onActivityResult can
                // recheck it when the viewer returns.
                DuplicateContactsActionActivity.this.selectedContact = res;
                viewContact(res);
                return false;
            }
        });

        if (ContactMatchMode.BY_PHONE_NO == this.searchType) {
            selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        Toast.makeText(DuplicateContactsActionActivity.this, getString(R.string.toast_select_all_contact),
                                Toast.LENGTH_SHORT).show();
                    }
                    // This sets only each entry's selected flag and redraws the list;
                    // selectedContacts is not changed here.
                    for (ResultEntry res : contacts) {
                        res.setSelected(isChecked);
                    }
                    refreshList();
                }
            });
        }
        registerForContextMenu(contactList);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected, an error is shown. With every listed entry selected, the
                // delete-all text is used. Otherwise the text names the group's number in
                // BY_PHONE_NO mode, or uses the generic contact text in other modes.
                if (DuplicateContactsActionActivity.this.selectedContacts.size() == 0) {
                    MessageDialog errorDialog = new MessageDialog(DuplicateContactsActionActivity.this);
                    errorDialog.showDialog(getString(R.string.alert_contact_not_selected) + "\n",
                            getString(R.string.title_error));
                } else {
                    String msg = "";
                    if (DuplicateContactsActionActivity.this.selectedContacts.size() == contacts.size()) {
                        msg = msg
                                + getString(R.string.confirm_delete_contact_all)
                                + "\n";
                    } else {
                        if (ContactMatchMode.BY_PHONE_NO == DuplicateContactsActionActivity.this.searchType) {
                            msg = msg
                                    + getString(R.string.confirm_delete_phone_no,
                                    DuplicateContactsActionActivity.this.searchCriteria.getTitle());
                        } else {
                            msg = msg
                                    + getString(R.string.confirm_delete_contact);
                        }
                    }
                    showConfirmDialog(ActionType.DELETE_CONTACT, msg,
                            getString(R.string.alert_delete_contact_title));
                }
            }
        });
        mergeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two-entry minimum here matches the guard in mergeSelectedContacts.
                if (DuplicateContactsActionActivity.this.selectedContacts.size() < 2) {
                    MessageDialog errorDialog = new MessageDialog(DuplicateContactsActionActivity.this);
                    errorDialog
                            .showDialog(
                                    getString(R.string.alert_contact_not_selected_merge) + "\n",
                                    getString(R.string.title_error));
                } else {
                    String msg = getString(R.string.confirm_merge_ph_no);
                    showConfirmDialog(ActionType.MERGE_CONTACT, msg,
                            getString(R.string.alert_merge_contact_title));
                }
            }
        });
        // Runs last, after the adapter is set and searchType is settled, since it reads both the
        // list and the mode.
        updateSummary();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Only the contact list gets these items. Each item id equals its array index, which the
        // cases in onContextItemSelected depend on.
        if (v.getId() == R.id.expListVwCntctRA) {
            menu.setHeaderTitle(getString(R.string.result_action_cntx_title));
            String[] menuItems = getResources().getStringArray(
                    R.array.contacts_action_array);
            // adding menu items to context menu
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(0, i, i, menuItems[i]);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_results_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Home goes through onBackPressed, so deletedIds are returned to the caller here as
            // well.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_rate_share:
                Uri uri = Uri.parse("market://details?id=com.example.duplicatephotofileremover");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // If no app handles the store URI, the same page is opened as a web address
                // instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover")));
                }
                return true;
            case R.id.action_share:
                // Any failure while building or starting the share chooser is ignored.
                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "\nLet me recommend you this application\n\n";
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "com.example.duplicatephotofileremover");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=com.example.duplicatephotofileremover \n\n");
                    startActivity(Intent.createChooser(sharingIntent, "choose one"));
                } catch (Exception e) {
                }
                return true;
            case R.id.action_more:
                Uri uri1 = Uri.parse("market://search?q=pub:Example+Studio");
                Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
                goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                // Uses the same fallback as rating: the store URI first, then the web page.
                try {
                    startActivity(goToMarket1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=Example+Studio")));
                }
                return true;
            case R.id.menuDeleteItemsRA:

                // Uses the same selection checks and messages as the delete button, and also calls
                // showAd after the dialog opens.
                if (this.selectedContacts.size() == 0) {
                    MessageDialog errorDialog = new MessageDialog(this);
                    errorDialog.showDialog(getString(R.string.alert_contact_not_selected) + "\n",
                            getString(R.string.title_error));

                } else {
                    String msg = "";
                    if (this.selectedContacts.size() == contacts.size()) {
                        msg = msg
                                + getString(R.string.confirm_delete_contact_all)
                                + "\n";
                    } else {
                        if (ContactMatchMode.BY_PHONE_NO == this.searchType) {
                            msg = msg
                                    + getString(R.string.confirm_delete_phone_no,
                                    this.searchCriteria.getTitle());
                        } else {
                            msg = msg
                                    + getString(R.string.confirm_delete_contact);
                        }
                    }
                    showConfirmDialog(ActionType.DELETE_CONTACT, msg,
                            getString(R.string.alert_delete_contact_title));
                    showAd();// add interstitial in contact dublicate screen
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
