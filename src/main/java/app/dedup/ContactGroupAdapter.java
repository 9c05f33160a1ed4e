/*
 * Shows ResultEntry contacts in an expandable list. Each contact is a group row with its name and
 * a checkbox, and expanding it reveals one child row with the same contact's name, phone numbers
 * and account. Checking a group row sets the entry's selected flag and adds it to the hosting
 * DuplicateContactsActionActivity's selected-contacts collection; unchecking removes it. The
 * context must therefore be that activity. setContacts replaces the list and redraws. Group ids
 * are positions, and child ids are the child index, which is 0 for the single child.
 */
package app.dedup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateContactsActionActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupAdapter extends BaseExpandableListAdapter {

    private Context activity;
    private LayoutInflater inflater;
    private List<ResultEntry> contacts = new ArrayList<ResultEntry>();

    public ContactGroupAdapter(Context activity, List<ResultEntry> contacts) {
        this.activity = activity;
        this.contacts = contacts;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * The group position is used directly as the list index.
     */
    public ResultEntry getContact(int position) {
        return contacts.get(position);
    }

    /**
     * childPosition is not used. Each group's only child shows the group's own entry, so the group
     * position alone finds it.
     */
    public ResultEntry getContact(int groupPosition, int childPosition) {
        return contacts.get(groupPosition);
    }

    public void setContacts(List<ResultEntry> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getContact(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has exactly one child, so this is 0 for every child.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (null == convertView) {
            // Child rows get no listener; they only display the entry's details.
            convertView = inflater.inflate(R.layout.contact_res_action_child_row, null);
            holder = new ChildHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtLine1CRACRow);
            holder.phoneView = (TextView) convertView.findViewById(R.id.txtLine2CRACRow);
            holder.accountView = (TextView) convertView.findViewById(R.id.txtLine3CRACRow);

            convertView.setTag(holder);

        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.nameView.setText(contacts.get(groupPosition).getName());
        // The text is whatever toString of the returned phone-number object produces.
        holder.phoneView.setText(contacts.get(groupPosition).getPhoneNumbers().toString());
        holder.accountView.setText("Account: " + contacts.get(groupPosition).getAccountName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group exposes exactly one child: its own detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getContact(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return contacts.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.contact_res_action_row, null);
            holder = new GroupHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtLine1CRARow);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkCRARow);
            // The state is applied before the listener is attached, so this initial set never
            // touches the activity's selection.
            holder.checkBox.setChecked(contacts.get(groupPosition).isSelected());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The entry comes from the tag, which every getGroupView call refreshes,
                    // because a recycled row can be showing any position.
                    ResultEntry contact = (ResultEntry) buttonView.getTag();
                    contact.setSelected(isChecked);

                    // Keeps the activity's selected collection in step with the entry's flag:
                    // added on check, removed on uncheck.
                    if (isChecked) {
                        ((DuplicateContactsActionActivity) activity).getSelectedContacts().add(contact);
                    } else {
                        ((DuplicateContactsActionActivity) activity).getSelectedContacts().remove(contact);
                    }
                }
            });
            convertView.setTag(holder);

        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The tag is set before setChecked, so a callback fired when setChecked flips a recycled
        // row updates this row's contact.
        holder.checkBox.setTag(contacts.get(groupPosition));
        holder.nameView.setText(contacts.get(groupPosition).getName());
        holder.checkBox.setChecked(contacts.get(groupPosition).isSelected());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupHolder {
        TextView nameView;
        CheckBox checkBox;
    }

    static class ChildHolder {
        TextView nameView;
        TextView phoneView;
        TextView accountView;
    }

}
