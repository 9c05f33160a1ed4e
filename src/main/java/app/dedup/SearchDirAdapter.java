/*
 * Lists candidate search directories, each with its name and a checkbox. The checkbox works in
 * reverse against the hosting DuplicatefinderActivity's excluded-directories collection: checking
 * removes the directory's path from it, and unchecking adds the path. The context must therefore
 * be that activity. setDirs replaces the list that the overridden getters read and redraws.
 */
package app.dedup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.DuplicatefinderActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchDirAdapter extends ArrayAdapter {

    private Context activity;
    private LayoutInflater inflater;
    private List<FileItem> dirs = new ArrayList<FileItem>();

    public SearchDirAdapter(Context activity, List<FileItem> dirs) {
        super(activity, R.layout.check_search_dir_row, dirs);
        this.dirs = dirs;
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
    }

    public FileItem getDir(int position) {
        return dirs.get(position);
    }

    public void setDirs(List<FileItem> dirs) {
        this.dirs = dirs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return dirs.size();
    }

    @Override
    public Object getItem(int position) {
        return getDir(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.check_search_dir_row, null);
            holder = new DirHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txtDisplayNameDS);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chkDirDS);
            // The state is applied before the listener is attached, so the initial set leaves the
            // excluded collection untouched.
            holder.checkBox.setChecked(dirs.get(position).isChecked());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The directory comes from the tag, which is refreshed for whatever position
                    // the recycled row shows.
                    FileItem file = (FileItem) buttonView.getTag();
                    file.setChecked(isChecked);

                    // Exclusion is tracked by path string, not by the FileItem object. A checked
                    // directory is one that is not excluded.
                    if (isChecked) {
                        ((DuplicatefinderActivity) activity).getExcludedDirs().remove(file.getPath());
                    } else {
                        ((DuplicatefinderActivity) activity).getExcludedDirs().add(file.getPath());
                    }
                }
            });
            convertView.setTag(holder);

        } else {
            holder = (DirHolder) convertView.getTag();
        }
        // The tag is set before setChecked, so a callback fired on a recycled row changes the
        // exclusion of this row's directory.
        holder.checkBox.setTag(dirs.get(position));
        holder.nameView.setText(dirs.get(position).getName());
        holder.checkBox.setChecked(dirs.get(position).isChecked());
        return convertView;
    }

    static class DirHolder {
        TextView nameView;
        CheckBox checkBox;
    }

}
