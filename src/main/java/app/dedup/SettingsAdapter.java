/*
 * Binds a list of ItemState settings to the rows of an adapter view, one row per position.
 * Checkbox rows show a CheckBox and hide the icon, and other rows show the icon. Rows for some
 * settings also show a section header above them. Toggling a checkbox writes the new value into
 * the item's hint and detail and asks the hosting SettingsActivity to save it.
 */
package app.dedup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views in the row's tag so that reused rows skip findViewById.
	 */
	static class RowHolder {
		ImageView iconView;
		TextView nameView;
		TextView separatorView;
		TextView valueView;
		CheckBox checkBox;
	}

	private Context context;
	private LayoutInflater inflater;
	private List<ItemState> settings = new ArrayList<ItemState>();
	
	public SettingsAdapter(Context context, List<ItemState> settings) {
		this.settings = settings;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns a header only for three sources; every other source gets null, which hides the
	 * separator.
	 */
	private String getSectionTitle(SettingKey source) {
		String title = null;
		switch (source) {
		case DEF_SEACH_DIR:
			title = "Diretory settings";
			break;
		case FILE_TYPE:
			title = "File settings";
			break;
		case INCLUDE_HIDDEN:
			title = "Misc. settings";
			break;
		default:
			break;
		}
		return title;
	}

	public ItemState getSettingAt(int index) {
		return settings.get(index);
	}

	@Override
	public int getCount() {
		return settings.size();
	}

	@Override
	public Object getItem(int position) {
		return getSettingAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View userView, ViewGroup parent) {
		View view = userView;
		RowHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.settings_row, null);
			holder = new RowHolder();
			holder.nameView = (TextView) view.findViewById(R.id.txtNameSettings);
			holder.valueView = (TextView) view.findViewById(R.id.txtValueSettings);
			holder.iconView = (ImageView) view.findViewById(R.id.imgSettings);
			holder.separatorView = (TextView) view.findViewById(R.id.separatorSettings);
			holder.checkBox = (CheckBox) view.findViewById(R.id.chkSettings);
			// Each inflated row gets one listener. It reads the item from the checkbox tag rather
			// than from position, because the row may later be rebound to another item.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ItemState setting = (ItemState) buttonView.getTag();
					// detail holds "true" or "false", and this check skips saving when setChecked
					// during binding merely restores the stored value. The context must be a
					// SettingsActivity, or the cast throws ClassCastException.
					if (Boolean.valueOf(setting.getDetail()) != isChecked) {
						setting.setHint(String.valueOf(isChecked));
						setting.setDetail(String.valueOf(isChecked));
						((SettingsActivity) context).saveSetting(setting);
					}
				}
			});
            view.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
		}
		if (settings.get(position).getSelectionMode() == SelectionMode.CHECKBOX && holder.checkBox != null) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The tag is set before setChecked so that the listener, which setChecked can trigger,
            // sees this row's item rather than the item the reused row showed before.
            holder.checkBox.setTag(settings.get(position));
            holder.checkBox.setChecked(Boolean.valueOf(settings.get(position).getDetail()));
            holder.iconView.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.iconView.setVisibility(View.VISIBLE);
		}
		
		String sectionTitle = getSectionTitle(settings.get(position).getSource());
		if (sectionTitle != null) {
			holder.separatorView.setText(sectionTitle);
			holder.separatorView.setVisibility(View.VISIBLE);
		} else {
			holder.separatorView.setVisibility(View.GONE);
		}
		holder.nameView.setText(settings.get(position).getLabel());
		holder.valueView.setText(StringUtils.isBlank(settings.get(position).getHint()) ? "" : settings.get(position).getHint());
		return view;
	}
}
