/*
 * Turns an exception into an alert dialog through Dialogs.showAlert, each time with an OK button,
 * the toast_dialog layout and the caller's optional click listener. An ApiException shows its own
 * message, or a fixed text for code 403. An IOException and every other type get the same generic
 * io title and message. A null context or exception is only logged, and the method returns.
 */
package nl.elmeno.netwerkradar.eu.view;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import nl.elmeno.netwerkradar.eu.R;
import nl.elmeno.netwerkradar.eu.model.ApiException;
import nl.elmeno.tools.ui.Dialogs;

/**
 * ExceptionHandler
 * 
 * <pre>
 * Holds util functions for handling exceptions
 * </pre>
 */
public class ExceptionHandler {
	
	/**
	 * Handle an exception
	 * @param context
	 * @param exc
	 */
	public static void handle(Context context, Exception exc) {
		// Delegates with a null listener, so no callback from the caller is passed on to the
		// dialog.
		handle(context, exc, null);
	}
	
	/**
	 * Handle an exception
	 * @param context
	 * @param exc
	 * @param listener
	 */
	public static void handle(Context context, Exception exc, View.OnClickListener listener) {
            // Logged on every call, before the null check, so an early return still leaves a
            // trace.
            Log.e("EXCEPTIONHANDLER", "handling errors");
		// If any of the given parameters is null, stop.
		if (context == null || exc == null) {
                    Log.e("EXCEPTIONHANDLER", "something is null");
                    return;
		}
		
		
		if (exc instanceof IOException) {
                    Log.e("EXCEPTIONHANDLER", "ioexception");
                    // Show generic exception
                    Dialogs.showAlert(context, context.getString(R.string.exception_io_title), context.getString(R.string.exception_io_message), context.getString(android.R.string.ok), R.layout.toast_dialog, listener);
                    
		} else if (exc instanceof ApiException) {
                    Log.e("EXCEPTIONHANDLER", "apiexception");
                    // Handle ApiException
                    final ApiException ae = (ApiException) exc;	
                    // Code 403 replaces the server message with a fixed text. Any other code, such
                    // as 500, shows exc.getMessage() as the dialog body.
                    if (ae.getCode() == 403) {
                        // 403 = FORBIDDEN
                        Dialogs.showAlert(context, context.getString(R.string.exception_api_title), "Je hebt geen toegang tot deze functionaliteit", context.getString(android.R.string.ok), R.layout.toast_dialog, listener);
                    } else {
                        Dialogs.showAlert(context, context.getString(R.string.exception_api_title), exc.getMessage(), context.getString(android.R.string.ok), R.layout.toast_dialog, listener);
                    }
		} else {
                    // Reached by anything that is neither an IOException nor an ApiException, for
                    // example a NullPointerException. It shows exactly the same dialog as the
                    // IOException branch.
                    Log.e("EXCEPTIONHANDLER", "some exception");
                    // Show generic exception
                    Dialogs.showAlert(context, context.getString(R.string.exception_io_title), context.getString(R.string.exception_io_message), context.getString(android.R.string.ok), R.layout.toast_dialog, listener);
		}
	}
}
