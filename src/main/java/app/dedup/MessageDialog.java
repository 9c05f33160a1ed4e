/*
 * Builds alert dialogs from the alert_dialog layout in two forms: showMessage displays a message
 * with a single OK button that dismisses it, and buildDialog returns an unshown yes/no dialog
 * wired to caller listeners. The constructor used decides the extras: only the second sets a
 * dismiss listener, only the third sets the yes and no click listeners. A blank title removes the
 * title bar; otherwise the title is set.
 */
package app.dedup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.jaldelio.duplicatephotofileremover.R;

public class MessageDialog 
{
	private Activity activity;
	private Button okButton, noButton;
	private TextView messageView;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	/**
	 * Attached to each dialog this object builds when present; stays null unless given to the
	 * two-argument constructor.
	 */
	private DialogInterface.OnDismissListener dismissListener;
	private View.OnClickListener okListener, noListener;
	
	public MessageDialog(Activity activity)
	{
		this.activity = activity;
	}
	
	public MessageDialog(Activity activity, 
			DialogInterface.OnDismissListener dismissListener)
	{
		this.activity = activity;
		this.dismissListener = dismissListener;
	}
	
	public MessageDialog(Activity activity, View.OnClickListener okListener, 
			View.OnClickListener noListener)
	{
		this.activity = activity;
		this.okListener = okListener;
		this.noListener = noListener;
	}
	
	private void prepareActivity(Activity activity)
	{
	}
	
	/**
	 * isResId chooses whether the text comes from the string resource resId or from message;
	 * showDialog always passes false with resId 0.
	 */
	private void showMessage(String message, int resId, String title, boolean isResId)
	{
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(R.layout.alert_dialog, 
        		(ViewGroup)activity.findViewById(R.id.id_layout_alert_dialog));
        
        this.builder = new AlertDialog.Builder(new ContextThemeWrapper(
        		this.activity, R.style.AlertDialogCustom));
        
        this.builder.setView(layout);
        this.dialog = this.builder.create();
        this.dialog.setIcon(ContextCompat.getDrawable(
        		this.activity, android.R.drawable.ic_dialog_alert));
        
        this.messageView = (TextView)layout.findViewById(R.id.txtMsgAD);
        
        if(isResId)
        {
        	this.messageView.setText(resId);
        }
        else
        {
        	this.messageView.setText(message);
        }
        
        this.okButton = (Button)layout.findViewById(R.id.btnOKAD);
        this.noButton = (Button)layout.findViewById(R.id.btnNOAD);
        // The no button is hidden so only OK shows; buildDialog makes it visible again.
        this.noButton.setVisibility(Button.GONE);
        
        this.okButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
        
        // Title handling happens before show because requestFeature must be called before the
        // dialog's content is added.
        if(StringUtils.isBlank(title))
        {
        	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
	        dialog.setTitle(title);
        }
        
        prepareActivity(activity);
        
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        
        if(this.dismissListener != null)
        {
        	dialog.setOnDismissListener(this.dismissListener);
        }
        
        dialog.show();
	}
	
	public void showDialog(String message, String title)
	{
        this.showMessage(message, 0, title, false);
	}
	
	/**
	 * Each call inflates a new layout and replaces the dialog and views held in fields. The
	 * buttons get okListener and noListener, which are null unless the three-argument constructor
	 * was used, and nothing here dismisses the dialog on a click; the caller shows the returned
	 * dialog.
	 */
	public AlertDialog buildDialog(String message, String title)
	{
        LayoutInflater inflater = (LayoutInflater)
                this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(R.layout.alert_dialog, 
        		(ViewGroup)this.activity.findViewById(R.id.id_layout_alert_dialog));
        
        this.builder = new AlertDialog.Builder(new ContextThemeWrapper(
        		this.activity, R.style.AlertDialogCustom));
        
        this.builder.setView(layout);
        this.dialog = this.builder.create();
        
        this.messageView = (TextView)layout.findViewById(R.id.txtMsgAD);
        this.messageView.setText(message);
        
        this.okButton = (Button)layout.findViewById(R.id.btnOKAD);
        // OK is relabelled with the btn_yes string for the yes/no form.
        this.okButton.setText(this.activity.getString(R.string.btn_yes));
        this.noButton = (Button)layout.findViewById(R.id.btnNOAD);
        this.noButton.setVisibility(Button.VISIBLE);
        
        this.okButton.setOnClickListener(this.okListener);
        this.noButton.setOnClickListener(this.noListener);
        
        prepareActivity(this.activity);
        
        if(StringUtils.isBlank(title))
        {
        	dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
	        dialog.setTitle(title);
        }
        
        // Back press cancels it; unlike showMessage, outside-touch cancelling is left at the
        // dialog default.
        dialog.setCancelable(true);
        
        if(this.dismissListener != null)
        {
        	dialog.setOnDismissListener(this.dismissListener);
        }
		
		return dialog;
	}
}
