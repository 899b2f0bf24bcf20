package com.lanroren.rsa.common.infiniti.utils;

import android.content.Context;

import com.lanroren.rsa.common.infiniti.R;
import com.zalroria.rsa.utils.DialogHelper;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Tells the user what a failed request met.
 */
public class HttpExceptionType {
	/**
	 * No host or a timeout gives the connection dialog, whose retry and close go to callback; any
	 * other cause gives the server error.
	 */
	public static void exceptionTypeAlert(Context context, Throwable cause, DialogHelper.RSADialogCallback callback) {
		// Only the cause itself is tested, so a timeout wrapped in another exception gets the
		// server error.
		if (cause instanceof UnknownHostException || cause instanceof SocketTimeoutException) {
			DialogHelper.alertDialog(context, R.string.connection_issue_title, R.string.connection_issue_text,
					R.string.retry, R.string.close, callback);
		} else {
			// This dialog takes no callback, so callback is never called on this path.
			DialogHelper.alertDialog(context, R.string.server_error, R.string.close);
		}
	}
}
