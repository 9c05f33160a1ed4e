/*
 * Shows each FolderGroup of duplicate files as a grid cell with its caption, file count and
 * per-file size, plus a checkbox bound to the group's checked flag. Toggling the checkbox writes
 * the flag and passes the group to the hosting DuplicateResultActivity's toggleSelection, so the
 * context must be that activity. setItems replaces the list and redraws. Item ids are positions.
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
import com.jaldelio.duplicatephotofileremover.activityies.DuplicateResultActivity;

import java.util.ArrayList;
import java.util.List;

public class DuplicateResultAdapter extends BaseAdapter {
    private Context activity;
    private LayoutInflater inflater;
    private List<FolderGroup> items = new ArrayList<FolderGroup>();
    private boolean selectedAll;

    public DuplicateResultAdapter(Context activity, List<FolderGroup> items) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public void setItems(List<FolderGroup> items, boolean selectedAll) {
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
            // The state is applied before the listener exists, so the initial set does not call
            // toggleSelection.
            holder.checkBox.setChecked(items.get(position).isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The group is taken from the tag rather than from position, since the
                    // recycled view is retagged for whichever group it currently shows.
                    FolderGroup file = (FolderGroup) buttonView.getTag();

                    file.setChecked(isChecked);
                    ((DuplicateResultActivity) activity).toggleSelection(file);

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        // The size is shown twice: formatted by FileUtils.formatSizeExact, then as the raw number
        // in parentheses. A size of 2048 ends the text with the formatted value followed by
        // "(2048)".
        long size = items.get(position).getSize();
        String data = items.get(position).getCaption() + "\nFlies: " + items.get(position).getFiles().size() + "\n" + "Each file Size: " + FileUtils.formatSizeExact(size) + "(" + size + ")";
        // Tagging before setChecked means any listener call caused by setChecked on a recycled
        // cell updates this cell's group.
        holder.checkBox.setTag(items.get(position));
        holder.checkBox.setChecked(items.get(position).isChecked());
        holder.textView.setText(data);

        return convertView;
    }

    static class GridHolder {
        CheckBox checkBox;
        TextView textView;
    }
}
