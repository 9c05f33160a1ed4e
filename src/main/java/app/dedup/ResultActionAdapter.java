/*
 * Lists the FileItems of a result as rows showing an icon chosen from the file name, the name, the
 * parent folder path and a checkbox. Checking a row sets the item's checked flag and adds it to
 * the hosting ResultActionActivity's selected files; unchecking removes it, so the context must be
 * that activity. It extends ArrayAdapter, but overrides count, item and view lookups to read its
 * own items field, which setItems replaces before redrawing.
 */
package app.dedup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.ResultActionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResultActionAdapter extends ArrayAdapter {

    private Context activity;
    private LayoutInflater inflater;
    private List<FileItem> items = new ArrayList<FileItem>();

    public ResultActionAdapter(Context activity, List<FileItem> items) {
        // The list is also handed to ArrayAdapter. After setItems, only this class's field holds
        // the new list, and the overridden getters make the view read that field.
        super(activity, R.layout.result_action_row, items);
        this.items = items;
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the directory part of a path: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". A path with
     * no parent, such as "a.jpg", makes getParentFile return null, and getPath then throws
     * NullPointerException.
     */
    private String getParentPath(String path) {

        File file = new File(path);
        return file.getParentFile().getPath();
    }

    public FileItem getFile(int position) {
        return items.get(position);
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultRowHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.result_action_row, null);
            holder = new ResultRowHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtDisplayNameRA);
            holder.pathView = (TextView) convertView.findViewById(R.id.txtDetailsLine2RA);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkSelectRA);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imgFolderRA);
            // The state is applied before the listener is attached, so the initial set leaves the
            // selection untouched.
            holder.checkBox.setChecked(items.get(position).isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The file is read from the tag because the recycled row is retagged with
                    // whichever item it currently shows.
                    FileItem file = (FileItem) buttonView.getTag();
                    file.setChecked(isChecked);
                    if (isChecked) {
                        ((ResultActionActivity) activity).getSelectedFiles().add(file);
                    } else {

                        ((ResultActionActivity) activity).getSelectedFiles().remove(file);
                    }


                }
            });
            convertView.setTag(holder);

        } else {
            holder = (ResultRowHolder) convertView.getTag();
        }
        FileItem file = items.get(position);
        // The tag is set before setChecked, so a callback triggered on a recycled row updates this
        // row's file.
        holder.checkBox.setTag(file);
        holder.nameView.setText(file.getName());

        holder.pathView.setText(getParentPath(file.getPath()));
        holder.checkBox.setChecked(file.isChecked());
        // The icon resource is picked by FileUtils.getIconRes from the file name alone.
        holder.imageView.setImageResource(FileUtils.getIconRes(file.getName()));

        return convertView;
    }

    static class ResultRowHolder {
        TextView nameView;
        CheckBox checkBox;
        ImageView imageView;
        TextView pathView;
    }

}
