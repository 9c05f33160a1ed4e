/*
 * Supplies list rows that show each FileItem's name, reusing row views through a view holder kept
 * in each view's tag.
 */
package app.dedup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldelio.duplicatephotofileremover.R;

import java.util.ArrayList;
import java.util.List;

public class FileChooserAdapter extends BaseAdapter
{
	private List<FileItem> items = new ArrayList<FileItem>();
	private LayoutInflater inflater;

	public FileChooserAdapter(Context context, List<FileItem> items)
	{
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the backing list and tells the attached view to redraw.
	 */
	public void setItems(List<FileItem> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids do not stay tied to items across setItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A new row is inflated and its text view looked up once; recycled rows reuse the stored
		// holder.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.file_chooser_row, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txtDisplayName);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameView.setText(items.get(position).getName());
		return convertView;
	}

	static class ViewHolder
	{
		TextView nameView;

		private ViewHolder() {}
	}
}
