/*
 * Static helpers that show progress, alert, list, prompt and confirm dialogs, toasts and a
 * status-bar notification. Each dialog method funnels into one full overload that shows something
 * only when hasActiveDialog reports that the dialog held in the static lastDialog field is not on
 * screen; otherwise it returns null and nothing appears. Each shown dialog is recorded in
 * lastDialog, which closeLastDialog dismisses and clears. The int overloads resolve string
 * resource ids through the Context before delegating. Notifications use one fixed id, so each
 * replaces the previous one and clearNotification removes it.
 */
package nl.elmeno.tools.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.interfaces.IConfirmListener;

public final class Dialogs {
	/**
	 * Holds the most recently shown dialog; one closed by the user stays referenced but no longer
	 * blocks new dialogs, because hasActiveDialog also checks isShowing.
	 */
	private static Dialog lastDialog;
	
	// MESSAGES
	public static final ProgressDialog showLoading(Context c, int messageId) {
		return showLoading(c, c.getString(R.string.dialogDefaultTitle), c.getString(messageId));
	}
	
	public static final ProgressDialog showLoading(Context c, String message) {
		return showLoading(c, c.getString(R.string.dialogDefaultTitle), message);
	}
	
	public static final ProgressDialog showLoading(Context c, int messageId, int titleId) {
		return showLoading(c, c.getString(titleId), c.getString(messageId));
	}
	
	public static final ProgressDialog showLoading(Context c, String title, String message) {
		ProgressDialog dialog = null;
		
		if (!hasActiveDialog()) {
			// The true argument makes the progress indeterminate, a spinner with no percentage.
			dialog = ProgressDialog.show(c, title, message, true);
			dialog.show();
			lastDialog = dialog;
		}
		return dialog;
	}
	
	public static final void showToast(Context c, int messageId) {
		// A null context makes every toast overload do nothing instead of throwing.
		if (c != null) showToast(c, c.getString(messageId), Toast.LENGTH_SHORT);
	}
	
	public static final void showToast(Context c, String message) {
		showToast(c, message, Toast.LENGTH_SHORT);
	}
	
	public static final void showToast(Context c, int messageId, int duration) {
		if (c != null) showToast(c, c.getString(messageId), duration);
	}
	
	public static final void showToast(Context c, String message, int duration) {
		if (c != null) Toast.makeText(c, message, duration).show();
	}
	
	public static final AlertDialog showAlert(Context c, int titleId, String message, int dialogOk) {
		// A layoutId of 0 selects the standard AlertDialog path in the full overload.
		return showAlert(c, c.getString(titleId), message, c.getString(dialogOk), 0);
	}
	
	public static final AlertDialog showAlert(Context c, int titleId, int messageId, int dialogOk) {
		return showAlert(c, c.getString(titleId), c.getString(messageId), c.getString(dialogOk), 0);
	}
	
	public static final AlertDialog showAlert(Context c, String title, String message, int dialogOk) {
		return showAlert(c, title, message, c.getString(dialogOk), 0);
	}
	
	public static final AlertDialog showAlert(Context c, String title, int messageId, int dialogOk) {
		return showAlert(c, title, c.getString(messageId), c.getString(dialogOk), 0);
	}
	
	public static final AlertDialog showAlert(Context c, String title, String message, String dialogOk) {
		return showAlert(c, title, message, dialogOk, 0);
	}
	
	public static final AlertDialog showAlert(Context c, String title, String message, String dialogOk, 
			final int layoutId) {
		return showAlert(c, title, message, dialogOk, layoutId, null);
	}
	
	public static final AlertDialog showAlert(Context c, String title, String message, String dialogOk, 
			final int layoutId, View.OnClickListener listener) {
		AlertDialog alertDialog = null;
		
		if (!hasActiveDialog()) {
				// Use the custom layout when one is given
				if (layoutId != 0) {
					// The layout must contain views with ids dialogTitle, dialogMessage and
					// buttonOk, otherwise findViewById returns null and the setText calls below
					// throw.
					final Dialog dialog = new Dialog(c, android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(layoutId);
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);		
					
					((TextView)dialog.findViewById(R.id.dialogTitle)).setText(title);
					((TextView)dialog.findViewById(R.id.dialogMessage)).setText(message);
					
					Button ok = (Button)dialog.findViewById(R.id.buttonOk);
					ok.setText(dialogOk);
					// Without a listener the button just dismisses; a supplied listener replaces
					// that behaviour, so it must close the dialog itself, for example through
					// closeLastDialog, which holds this dialog.
					ok.setOnClickListener(listener == null ? new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					} : listener);
					
					dialog.show();
					lastDialog = dialog;
				} else {
					alertDialog = new AlertDialog.Builder(c)
											.setTitle(title)
											.setMessage(message)
											.setPositiveButton(dialogOk, new DialogInterface.OnClickListener() {
											    public void onClick(DialogInterface dialog, int id) {
											        dialog.dismiss();	    	
											    }
											}).create();	
					alertDialog.show();
					lastDialog = alertDialog;
				}
		}
		// The custom-layout path shows a dialog yet returns null, the same result as a call
		// blocked by an active dialog; that dialog is reachable only through closeLastDialog.
		return alertDialog;
	}
	
	public static final AlertDialog showList(Context c, CharSequence[] items, DialogInterface.OnClickListener listener) {
		return showList(c, items, listener, c.getString(R.string.dialogDefaultTitle));
	}
	
	public static final AlertDialog showList(Context c, CharSequence[] items, DialogInterface.OnClickListener listener, String title) {
		AlertDialog dialog = null;
		
		if (!hasActiveDialog()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle(title);
			// The listener receives the tapped item's index as its which argument, and a tap also
			// closes the list.
			builder.setItems(items, listener);
			dialog = builder.create();
			dialog.show();
			lastDialog = dialog;
		}
		return dialog;
	}
	
	public static final AlertDialog showPrompt(Context c, String message, final IPromptListener listener) {
		return showPrompt(c, c.getString(R.string.dialogDefaultTitle), message, "", listener);
	}
	
	public static final AlertDialog showPrompt(Context c, int messageId,  final IPromptListener listener) {
		return showPrompt(c, c.getString(R.string.dialogDefaultTitle), c.getString(messageId), "", listener);
	}
	
	public static final AlertDialog showPrompt(Context c, String title, String message,  final IPromptListener listener) {
		return showPrompt(c, title, message, "", listener);
	}
	
	public static final AlertDialog showPrompt(Context c, int titleId, int messageId,  final IPromptListener listener) {
		return showPrompt(c, c.getString(titleId), c.getString(messageId), "", listener);
	}
	
	public static final AlertDialog showPrompt(Context c, int titleId, int messageId, String defaultText,  final IPromptListener listener) {
		return showPrompt(c, c.getString(titleId), c.getString(messageId), defaultText, listener);
	}
	
	public static final AlertDialog showPrompt(Context c, int titleId, int messageId, int defaultId,  final IPromptListener listener) {
		return showPrompt(c, c.getString(titleId), c.getString(messageId), c.getString(defaultId), listener);
	}
	
	public static final AlertDialog showPrompt(Context c, String title, String message, String defaultText, final IPromptListener listener) {
		AlertDialog dialog = null;
		
		if (!hasActiveDialog()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(c);
			alert.setTitle(title);
			alert.setMessage(message);
	
			// Set an EditText view to get user input 
			final EditText input = new EditText(c);
			// defaultText is only a hint shown while the field is empty; it is never returned, so
			// OK on an empty field passes an empty string.
			input.setHint(defaultText);
			input.setFocusable(true);
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			// Plain text input with the email-address variation, which shapes the soft keyboard.
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			
			alert.setView(input);	
			alert.setPositiveButton(c.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			  // listener may be null; the buttons then only close the dialog.
			  if (listener != null) {
				  listener.onOk(input.getText().toString());
			  }
			}
			  });
	
			alert.setNegativeButton(c.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    if (listener != null) {
			    	listener.onCancel();
			    }
			  }
			});
	
			dialog = alert.create();
			dialog.show();
			lastDialog = dialog;
		}
		
		return dialog;
	}
	
	public static final AlertDialog showConfirm(Context c, String message, final IConfirmListener listener) {
		return showConfirm(c, c.getString(R.string.dialogDefaultTitle), message, listener);
	}
	
	public static final AlertDialog showConfirm(Context c, int messageId, final IConfirmListener listener) {
		return showConfirm(c, c.getString(R.string.dialogDefaultTitle), c.getString(messageId), listener);
	}
	
	public static final AlertDialog showConfirm(Context c, int messageId, int titleId, final IConfirmListener listener) {
		return showConfirm(c, c.getString(titleId), c.getString(messageId), listener);
	}
	
	public static final AlertDialog showConfirm(Context c, String title, String message, final IConfirmListener listener) {
		AlertDialog dialog = null;
		
		if (!hasActiveDialog()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(c);
			alert.setTitle(title);
			alert.setMessage(message);
		 
			alert.setPositiveButton(c.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				// listener must not be null here, since neither button checks it before calling.
				listener.onOk();
			  }
			});
	
			alert.setNegativeButton(c.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
			    listener.onCancel();
			  }
			});
	
			dialog = alert.create();
			dialog.show();
			lastDialog = dialog;
		} 
		
		return dialog;
	}
	
	public static final void notify(Context c, String notification, String title, String message) {
		 int count = 0;
		 //Get the notification manager from the system
		 NotificationManager mgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

		 //Create a new notification
		 Notification note = new Notification(R.drawable.notify , title, System.currentTimeMillis());

		 //Set the latest notification info
		 PendingIntent intent = PendingIntent.getActivity(c, 0, null, 0);
		 note.setLatestEventInfo(c, title, message, intent);
		 
		 // Count the number of notifications
		 count++;
		 // count is local and starts at 0 on every call, so note.number is always 1.
		 note.number = count;

		 // Remove the notification when it is clicked
		 note.flags |= Notification.FLAG_AUTO_CANCEL;

		 //Show the notification
		 mgr.notify(1337, note);
	}
	
	public static final void clearNotification(Context c) {
		NotificationManager mgr = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same fixed id that notify posts under, so this removes that notification.
		mgr.cancel(1337);
	}
	
	// DIALOG CONTROL
	public static final boolean hasActiveDialog() {
		// True only while the remembered dialog is on screen; null or dismissed lets new dialogs
		// show.
		return (lastDialog != null && lastDialog.isShowing());
	}
	
	public static final void closeLastDialog() {
		if (lastDialog != null && lastDialog.isShowing()) {
			try {
				// If dismiss throws, the exception is ignored and lastDialog keeps its reference;
				// isShowing then decides whether it still blocks new dialogs.
				lastDialog.dismiss();
				lastDialog = null;
			} catch (Exception ex) {}
		}
	}
	
		
}
