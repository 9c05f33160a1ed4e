/*
 * Shows a dialog choosing which file types a scan includes, stored as flags and an extension list
 * in the shared ScanSettings. show loads the check boxes and the comma-joined extra extensions
 * from settings; the all-types box disables the other controls while checked. OK writes the flags
 * and extensions back, persists them through SearchRepository and passes a short summary to the
 * calling SettingsActivity.
 */
package app.dedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.SettingsActivity;

import java.util.List;

/**
 * Encapsulates logic for scan file type selection settings
 * 
 */
public class FileTypeDialog 
{
	private CheckBox allCheck;
	private CheckBox audioCheck, docCheck;
	private CheckBox imageCheck, videoCheck, zipCheck;
	private EditText otherTypesField;
	private Button okButton, cancelButton;
	private Activity activity;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	public FileTypeDialog(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Enables or disables the five type boxes and the extensions field together; the all-types box
	 * drives it with the inverse of its own state.
	 */
	private void setTypeChecksEnabled(boolean isEnabled)
	{
		this.audioCheck.setEnabled(isEnabled);
		this.docCheck.setEnabled(isEnabled);
		this.imageCheck.setEnabled(isEnabled);
		this.videoCheck.setEnabled(isEnabled);
		this.zipCheck.setEnabled(isEnabled);
		this.otherTypesField.setEnabled(isEnabled);
	}
	
	public void show()
	{
        LayoutInflater inflater = (LayoutInflater)
                this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(R.layout.filetype_dialog, 
        		(ViewGroup)this.activity.findViewById(R.id.ftype_root_layout));
        
        this.allCheck = (CheckBox)layout.findViewById(R.id.chkIncAllDSF);
        this.audioCheck = (CheckBox)layout.findViewById(R.id.chkIncAudDSF);
        this.videoCheck = (CheckBox)layout.findViewById(R.id.chkIncVidDSF);
        this.docCheck = (CheckBox)layout.findViewById(R.id.chkIncDocDSF);
        this.imageCheck = (CheckBox)layout.findViewById(R.id.chkIncImgDSF);
        this.zipCheck = (CheckBox)layout.findViewById(R.id.chkIncZipdDSF);
        this.otherTypesField = (EditText)layout.findViewById(R.id.editTxtOtherTypes);
        this.okButton = (Button)layout.findViewById(R.id.btnOKFTypeDSF);
        this.cancelButton = (Button)layout.findViewById(R.id.btnCancelDSF);
        
        // Each box is backed by a ScanSettings flag: all to isIncludeAll, audio to isIncludeAudio,
        // doc to isIncludeDocs, image to isIncludeImages, video to isIncludeVideo, zip to
        // isIncludeArchives. The OK handler saves through the same pairs, so both places must change
        // together.
        this.allCheck.setChecked(AppState.getInstance(this.activity).
        		getSettings().isIncludeAll());
        this.audioCheck.setChecked(
        		AppState.getInstance(this.activity).getSettings().isIncludeAudio());
        this.docCheck.setChecked(
        		AppState.getInstance(this.activity).getSettings().isIncludeDocs());
        this.imageCheck.setChecked(
        		AppState.getInstance(this.activity).getSettings().isIncludeImages());
        this.videoCheck.setChecked(
        		AppState.getInstance(this.activity).getSettings().isIncludeVideo());
        this.zipCheck.setChecked(
        		AppState.getInstance(this.activity).getSettings().isIncludeArchives());
        
        // Extensions are joined with commas and no trailing comma, so a list of log and bak shows
        // as log,bak.
        List<String> filteredExtsList = AppState.getInstance(this.activity).
        		getSettings().getExtensions();
        String filteredExts = "";
        
        for(int i = 0; i < filteredExtsList.size(); i++)
        {
        	filteredExts = filteredExts.concat(filteredExtsList.get(i));
            
        	if(i != filteredExtsList.size()-1)
        	{	
        		filteredExts = filteredExts.concat(",");
            }
        }
        
        this.otherTypesField.setText(filteredExts);
        // Initial enabled state mirrors the stored all-types flag, matching what the all-types
        // listener does on later changes.
        this.setTypeChecksEnabled(
        		!AppState.getInstance(this.activity).getSettings().isIncludeAll());
        
        this.builder = new AlertDialog.Builder(this.activity, 
        		R.style.AlertDialogCustom);
        
        this.builder.setView(layout);
        this.dialog = this.builder.create();
        
        this.allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				setTypeChecksEnabled(!isChecked);
			}
		});
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
        
        // Only OK writes to the settings; cancel, back or an outside touch leave them untouched
        // even if boxes were toggled.
        this.okButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				boolean isAll = allCheck.isChecked();
				boolean isAudio = audioCheck.isChecked();
				boolean isVideo = videoCheck.isChecked();
				boolean isDoc = docCheck.isChecked();
				boolean isImg = imageCheck.isChecked();
				boolean isZip = zipCheck.isChecked();
				String value = "";
				
				ScanSettings set = AppState.getInstance(activity).getSettings();
				
				// Choosing all types clears each specific type flag and leaves the stored
				// extension list unchanged; only the other branch rewrites it.
				if(isAll)
				{
					set.setIncludeAll(true);
					set.setIncludeAudio(false);
					set.setIncludeDocs(false);
					set.setIncludeImages(false);
					set.setIncludeVideo(false);
					set.setIncludeArchives(false);
					value = "All types";
				}
				else
				{
					set.setIncludeAll(false);
					set.setIncludeAudio(isAudio);
					set.setIncludeDocs(isDoc);
					set.setIncludeImages(isImg);
					set.setIncludeVideo(isVideo);
					set.setIncludeArchives(isZip);
					
					// Dots act as separators like commas, so ".log,.bak" becomes ",log,,bak" and
					// splits to "", "log", "", "bak"; the list is cleared and refilled with the
					// trimmed pieces, replacing the old entries.
					String fTypes = otherTypesField.getText().toString().replace(".", ",");
					String [] extsArr = fTypes.split(",");
					
					set.getExtensions().clear();
					
					for(String ext: extsArr)
					{
						set.getExtensions().add(ext.trim());
					}
					
					// The summary reads the flags back through AppState, which returns the same
					// settings object just updated, so it reflects the new choices; names are
					// concatenated in the order audio, video, docs, images, archives, so audio and
					// images give "AudioImages".
					value = (AppState.getInstance(activity).getSettings().
							isIncludeAudio() ? "Audio" : "");
					value = value.concat(AppState.getInstance(activity).getSettings().
							isIncludeVideo() ? "Video" : "");
					value = value.concat(AppState.getInstance(activity).getSettings().
							isIncludeDocs() ? "Doc." : "");
					value = value.concat(AppState.getInstance(activity).getSettings().
							isIncludeImages() ? "Images" : "");
					value = value.concat(AppState.getInstance(activity).getSettings().
							isIncludeArchives() ? "Compressed" : "");
				}
				
				// Persists the settings after either branch; the cast below needs the activity to
				// be a SettingsActivity.
				SearchRepository.getInstance(activity.getApplicationContext()).
					updateSettings(set);
				
				((SettingsActivity)activity).updateCurrentValue(value);
				dialog.dismiss();
			}
		});
        
        // requestFeature runs before show, since window features must be requested before the
        // content is added.
        this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
	}
}
