/*
 * Shows a dialog for editing the excluded extensions held in the shared ScanSettings. show loads
 * the list into a text field as comma-joined text; OK parses the field back into that same list,
 * saves it through SearchRepository and passes the shown text to the calling SettingsActivity.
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
import android.widget.EditText;

import com.jaldelio.duplicatephotofileremover.R;
import com.jaldelio.duplicatephotofileremover.activityies.SettingsActivity;

import java.util.List;

/**
 * Popup Window for providing list of excluded entries from
 * search processing
 * 
 */
public class ExcludeListDialog
{
	private Activity activity;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private EditText inputField;
	private Button okButton, cancelButton;
	
	public ExcludeListDialog(Activity activity) 
	{
		this.activity = activity;
	}
	
	public void show()
	{
        LayoutInflater inflater = (LayoutInflater)
                this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(R.layout.dialog_input, 
        		(ViewGroup)this.activity.findViewById(R.id.id_layout_dialog_input));
        
        this.inputField = (EditText)layout.findViewById(R.id.editTxtDI);
        this.okButton = (Button)layout.findViewById(R.id.btnOKDI);
        
        // Joined with commas and no trailing comma, so a list of mp3 and tmp shows as mp3,tmp.
        List<String> excludedExtsList = AppState.getInstance(this.activity).
        		getSettings().getExcludedExtensions();
        String excludeds = "";
        
        for(int i = 0; i < excludedExtsList.size(); i++)
        {
        	excludeds = excludeds.concat(excludedExtsList.get(i));
            
        	if(i != excludedExtsList.size()-1)
        	{	
        		excludeds = excludeds.concat(",");
            }
        }
        
        this.inputField.setText(excludeds);
        this.builder = new AlertDialog.Builder(this.activity, 
        		R.style.AlertDialogCustom);
        
        this.builder.setView(layout);
        this.dialog = this.builder.create();
        
        this.okButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				ScanSettings set = AppState.getInstance(activity).getSettings();
				// Dots and newlines both act as separators. For ".mp3\n.tmp" the text becomes
				// ",mp3,,tmp", which split turns into "", "mp3", "", "tmp"; split drops only
				// trailing empty pieces, so the leading and middle empty ones are kept.
				String [] results = inputField.getText().toString().replace(".", ",").
					replace("\n", ",").split(",");
				int i = 0;
				
				// The old list is cleared and rebuilt from the field, so it is replaced rather
				// than merged; the change is made on the settings object AppState holds.
				set.getExcludedExtensions().clear();
				StringBuilder formatBuilder = new StringBuilder();
				
				for(String val: results)
				{
					i++;
					set.getExcludedExtensions().add(val.trim());
					formatBuilder.append(val);
					
					if(i != results.length)
					{
						formatBuilder.append(",");
					}
				}
				
				// Persists the edited settings, then updates the shown value; the cast requires
				// the activity to be a SettingsActivity, or it throws ClassCastException.
				SearchRepository.getInstance(activity.getApplicationContext()).
					updateSettings(set);
				((SettingsActivity)activity).updateCurrentValue(formatBuilder.toString());
				dialog.dismiss();
			}
		});
        
        this.cancelButton = (Button)layout.findViewById(R.id.btnCancelDI);
        this.cancelButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
        
        this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.show();
	}
}
