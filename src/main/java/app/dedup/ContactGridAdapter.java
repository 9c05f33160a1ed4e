/*
 * Renders each ResultGroup as a grid cell with its group number, contact count and title, plus a
 * checkbox bound to the group's expanded flag. Toggling the checkbox writes the flag back to the
 * group and passes the group to the hosting activity's updateSelection, so the context given to
 * the constructor must be a DuplicateContactsResultActivity. setItems replaces the backing list
 * and triggers a redraw. Item ids are simply list positions.
 */
package app.dedup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.contacts.DuplicateContactsResultActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactGridAdapter extends BaseAdapter {
    private Context activity;
    private LayoutInflater inflater;
    private List<ResultGroup> items = new ArrayList<ResultGroup>();
    /**
     * Chooses the label on the cell's third line: "Contact: " for BY_NAME, and "Contact No: " for
     * every other mode.
     */
    private ContactMatchMode matchMode = ContactMatchMode.BY_PHONE_NO;
    private boolean selectedAll;

    public ContactGridAdapter(Context activity, List<ResultGroup> items, ContactMatchMode matchMode) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.matchMode = matchMode;
    }

    public void setItems(List<ResultGroup> items, boolean selectedAll) {
        this.items = items;
        this.selectedAll = selectedAll;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.gridview_layout, null);
            holder = new GridHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkGridView);
            holder.textView = (TextView) convertView.findViewById(R.id.txtGridView);
            // The state is applied before the listener is attached, so setting it here never
            // reaches updateSelection.
            holder.checkBox.setChecked(items.get(position).isExpanded());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The group is read from the tag, not captured by position, because this view
                    // is recycled for other positions and getView retags it on every call.
                    ResultGroup resultGroup = (ResultGroup) buttonView.getTag();
                    resultGroup.setExpanded(isChecked);
                    ((DuplicateContactsResultActivity) activity).updateSelection(resultGroup);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // The group number comes from the group's own getPosition, not the adapter position. For
        // example, a group numbered 3 with 2 contacts titled "Ann" in BY_NAME mode gives "Group:
        // 3\nContacts: 2\nContact: Ann".
        String data = "Group: " + items.get(position).getPosition() + "\n" +
                "Contacts: " + items.get(position).getItems().size();
        data = data.concat((ContactMatchMode.BY_NAME == matchMode) ? "\nContact: " : "\nContact No: ").concat(items.get(position).getTitle());

        // The tag is set before setChecked, so if setChecked flips a recycled checkbox, the
        // listener acts on this row's group rather than the one the view showed before.
        holder.checkBox.setTag(items.get(position));
        holder.checkBox.setChecked(items.get(position).isExpanded());
        holder.textView.setText(data);

        return convertView;
    }

    static class GridHolder {
        CheckBox checkBox;
        TextView textView;
    }
}
