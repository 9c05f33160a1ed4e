/*
 * Shows a dialog for setting minimum and maximum file size limits in the shared ScanSettings. Each
 * limit has a checkbox enabling it, a number field and a unit spinner whose selection listener
 * stores the chosen unit text in minUnit or maxUnit. show fills the controls from the stored byte
 * sizes; OK converts the entered numbers to bytes with toBytes, saves them through
 * SearchRepository and passes a summary to the calling SettingsActivity.
 */
package app.dedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.SettingsActivity;

/**
 * Handles File Size Limits settings page
 * 
 */
public class FileSizeDialog 
{
	/**
	 * Unit text last selected in each spinner; stays empty until a selection event arrives, and
	 * toBytes turns an empty unit into 0 bytes.
	 */
	private String maxUnit = "";
	private String minUnit = "";
	private Button okButton, cancelButton;
	private EditText maxField, minField;
	private CheckBox maxCheck, minCheck;
	private Spinner minSpinner, maxSpinner;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private Activity activity;
	
	/**
	 * Records the max spinner's selected item text as the unit used when OK converts the max size.
	 */
	public class MaxSizeListener implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) 
		{
			maxUnit = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView parent) 
		{
			
		}
	}
	
	/**
	 * Same as MaxSizeListener, for the minimum unit.
	 */
	public class MinSizeListener implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) 
		{
			minUnit = parent.getItemAtPosition(pos).toString();
		}

		@Override
		public void onNothingSelected(AdapterView parent) 
		{
			
		}
	}
	
	public FileSizeDialog(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Matches the unit text case-insensitively against KB, MB and GB with 1024 as the base; any
	 * other unit, including an empty one, gives 0. Example: 3 with MB gives 3 × 1024 × 1024 =
	 * 3,145,728 bytes.
	 */
	private long toBytes(String unit, long size)
	{
		long bytes = 0;
		
		if("KB".equalsIgnoreCase(unit))
		{
			bytes = size * 1024;
		}
		else if("MB".equalsIgnoreCase(unit))
		{
			bytes = size * 1024 * 1024;
		}
		else if("GB".equalsIgnoreCase(unit))
		{
			bytes = size * 1024 * 1024 * 1024;
		}
		
		return bytes;
	}
	
	/**
	 * Picks the largest unit with a whole count of at least 1 by integer division and selects
	 * spinner position 2, 1 or 0 for giga, mega or kilo. Example: 5,242,880 bytes gives 5120 KB, 5
	 * MB, 0 GB, so the field shows 5 and position 1 is selected. Remainders are dropped, so
	 * 1,572,864 bytes shows 1 in MB. Below 1024 bytes, including 0, the field shows 0 and the
	 * spinner keeps its current selection.
	 */
	private void fillSizeField(EditText edText, Spinner spinner, long origBytes)
	{
		// Checks size and fills fields based on size magnitude
		long kilobytes = origBytes / 1024;
		long megabytes = kilobytes / 1024;
		long gigabytes = megabytes / 1024;
		long size = 0;
		
		if(gigabytes > 0)
		{
			size = gigabytes;
			spinner.setSelection(2);
		}
		else
		{
			if(megabytes > 0)
			{
				size = megabytes;
				spinner.setSelection(1);
			}
			else
			{
				if(kilobytes > 0)
				{
					size = kilobytes;
					spinner.setSelection(0);
				}
			}
		}
		
		edText.setText(String.valueOf(size));
	}
	
	public void show()
	{
		boolean chkMin = false;
		boolean chkMax = false;
		
        LayoutInflater inflater = (LayoutInflater)
                this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(R.layout.filesize_dialog, 
        		(ViewGroup)this.activity.findViewById(R.id.layout_dialog_fsize));
        
        this.minCheck = (CheckBox)layout.findViewById(R.id.chkIncMinSizeLimit);
        this.maxCheck = (CheckBox)layout.findViewById(R.id.chkIncMaxSizeLimit);
        this.maxField = (EditText)layout.findViewById(R.id.editTxtMaxFileSize);
        this.minField = (EditText)layout.findViewById(R.id.editTxtMinFileSize);
        this.maxSpinner = (Spinner)layout.findViewById(R.id.spnrMaxSize);
        this.minSpinner = (Spinner)layout.findViewById(R.id.spnrMinSize);
        
        ArrayAdapter<CharSequence> maxAdapter = ArrayAdapter.createFromResource(
        		this.activity, R.array.size_array, android.R.layout.simple_spinner_item);
        maxAdapter.setDropDownViewResource(
        		android.R.layout.simple_spinner_dropdown_item);
        
        this.maxSpinner.setAdapter(maxAdapter);
        this.maxSpinner.setOnItemSelectedListener(new MaxSizeListener());
        
        ArrayAdapter<CharSequence> minAdapter = ArrayAdapter.createFromResource(
        		this.activity, R.array.size_array, android.R.layout.simple_spinner_item);
        minAdapter.setDropDownViewResource(
        		android.R.layout.simple_spinner_dropdown_item);
        
        this.minSpinner.setAdapter(minAdapter);
        this.minSpinner.setOnItemSelectedListener(new MinSizeListener());
        
        // Unchecking a limit disables its field and spinner; the OK handler then stores 0 for that
        // limit whatever the field holds.
        this.minCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				minField.setEnabled(isChecked);
				minSpinner.setEnabled(isChecked);
			}
		});
        
        this.maxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				maxField.setEnabled(isChecked);
				maxSpinner.setEnabled(isChecked);
			}
		});
        
        // A stored size of 0 means that limit is off, so a box is checked only when limiting is on
        // and its size is nonzero.
        chkMin = AppState.getInstance(activity).getSettings().isLimitSize() && 
        		AppState.getInstance(activity).getSettings().getMinSize() != 0;
        chkMax = AppState.getInstance(activity).getSettings().isLimitSize() && 
        		AppState.getInstance(activity).getSettings().getMaxSize() != 0;
        
        this.minCheck.setChecked(chkMin);
        this.maxCheck.setChecked(chkMax);
        this.minField.setEnabled(chkMin);
        this.maxField.setEnabled(chkMax);
        this.maxSpinner.setEnabled(chkMax);
        this.minSpinner.setEnabled(chkMin);
        
        /**
         * Fill size fields and corresponding size unit spinners 
         */
        this.fillSizeField(this.maxField, this.maxSpinner, 
        		AppState.getInstance(activity).getSettings().getMaxSize());
        this.fillSizeField(this.minField, this.minSpinner, 
        		AppState.getInstance(activity).getSettings().getMinSize());
        
        this.builder = new AlertDialog.Builder(this.activity, 
        		R.style.AlertDialogCustom);
        
        this.builder.setView(layout);
        this.dialog = builder.create();
        
        this.cancelButton = (Button)layout.findViewById(R.id.btnCancelDSL);
        this.cancelButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
        
        this.okButton = (Button)layout.findViewById(R.id.btnOkDSL);
        this.okButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				boolean useFilter = false;
				boolean isMinChecked = minCheck.isChecked();
				boolean isMaxChecked = maxCheck.isChecked();
				String minSize = minField.getText().toString();
				String maxSize = maxField.getText().toString();
				long maxFSize = 0;
				long minFSize = 0;
				
				// A blank field counts as 0. Non-numeric text makes parseLong throw
				// NumberFormatException.
				if(StringUtils.isBlank(minSize))
				{
					minSize = "0";
				}
				
				if(StringUtils.isBlank(maxSize))
				{
					maxSize = "0";
				}
				
				minFSize = Long.parseLong(minSize);
				maxFSize = Long.parseLong(maxSize);
				
				// Converts with the units last recorded by the spinner listeners; a 2 entered with
				// KB becomes 2048 bytes.
				minFSize = toBytes(minUnit, minFSize);
				maxFSize = toBytes(maxUnit, maxFSize);
				
				// Limiting is turned on when either box is checked; an unchecked limit is saved as
				// 0, which matches the check test in show.
				if(isMinChecked || isMaxChecked)
				{
					useFilter = true;
				}
				
				ScanSettings set = AppState.getInstance(activity).getSettings();
				set.setLimitSize(useFilter);
				set.setMinSize(isMinChecked ? minFSize : 0);
				set.setMaxSize(isMaxChecked ? maxFSize : 0);
				// Settings are changed on AppState's shared object and then persisted.
				SearchRepository.getInstance(activity.getApplicationContext()).
					updateSettings(set);
				
				StringBuilder formatBuilder = new StringBuilder();
				String minFormattedSize = "";
				String maxFormattedSize = "";
				
				// With no box checked the summary is an empty string; the cast below needs the
				// activity to be a SettingsActivity.
				if(useFilter)
				{
					minFormattedSize = FileUtils.formatSize(minFSize);
					maxFormattedSize = FileUtils.formatSize(maxFSize);
					
					formatBuilder.append("True ");
				
					formatBuilder.append("[");
					formatBuilder.append(StringUtils.isBlank(minFormattedSize) 
							? "" : "Min. size: " + minFormattedSize);
					formatBuilder.append(StringUtils.isBlank(maxFormattedSize) 
							? "" : "Max. size: " + maxFormattedSize);
					formatBuilder.append("]");
				}
				((SettingsActivity)activity).updateCurrentValue(
						formatBuilder.toString());
				dialog.dismiss();
			}
		});
        
        // The title feature is removed before show, as requestFeature must be called before the
        // dialog's content is added; the dialog closes on back press or an outside touch.
        this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
	}
}
