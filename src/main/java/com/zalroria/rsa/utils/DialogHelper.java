/*
 * Shows Android alert dialogs, progress dialogs and toasts built from resource ids or text;
 * callers react through three small callback interfaces. Each alert method creates a Handler on
 * the calling thread and posts the dialog with zero delay. The dialog therefore appears on a later
 * pass of that thread's message loop, after the method has returned, and the caller must be on a
 * thread with a Looper, normally the main thread. Every alert is non-cancelable, so only a button
 * closes it. The progress methods set up and show a ProgressDialog that the caller has created and
 * still owns.
 */
package com.zalroria.rsa.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class DialogHelper {
	/**
	 * Receives the alert buttons' clicks: two-button dialogs call only onRetry and onClose, and
	 * three-button dialogs also call onEnter.
	 */
	public static interface RSADialogCallback {
		public void onClose();
		public void onEnter();
		public void onRetry();
	}
	
	public static interface RSADialogCallbackOnlyBtn {
		public void onOk();
	}
	
	/**
	 * Called from the single button of the last progressDialog overload.
	 */
	public static interface RSAProgressDialogCallback {
		public void onCancle();
	}
	
	/**
	 * Two-button alert with a message: the positive click calls onRetry and the negative click
	 * calls onClose. The int arguments are resource ids, so an unknown id fails inside the posted
	 * runnable rather than in this call.
	 */
	public static void alertDialog(final Context context, final int msg, final int retry, final int cls, final RSADialogCallback call) {
		// new Handler() binds to the current thread's Looper and throws if that thread has none.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(cls, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							call.onRetry();
						}
					}).setNegativeButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							call.onClose();
						}
					}).setCancelable(false).show();
				}
		}, 0);
	}
	
	/**
	 * Same buttons and callbacks as the message overload above, but the dialog shows neither a
	 * message nor a title.
	 */
	public static void alertDialogNoMsg(final Context context, final int retry, final int cls, final RSADialogCallback call) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setPositiveButton(cls, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							call.onRetry();
						}
					}).setNegativeButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							call.onClose();
						}
					}).setCancelable(false).show();
				}
		}, 0);
	}
	
	/**
	 * The listener is attached as given, so it receives the positive click's dialog and which
	 * arguments directly.
	 */
	public static void alertDialog(final Context context, final int msg, final int btn, final DialogInterface.OnClickListener btnListener) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(btn, btnListener).setCancelable(false).show();
				}
		}, 0);
	}
	
	/**
	 * Titled two-button alert: the positive click calls onRetry and the negative click calls
	 * onClose.
	 */
	public static void alertDialog(final Context context, final int title, final int msg, final int retry, final int close, final RSADialogCallback call) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(retry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							call.onRetry();
						}
					}).setNegativeButton(close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							call.onClose();
						}
					}).setCancelable(false).show();
				}
		}, 0);
	}	
	
	public static void alertDialog(final Context context, final int title, final int msg, final int btn, final DialogInterface.OnClickListener btnListener) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(btn, btnListener).setCancelable(false).show();
				}
		}, 0);
	}	
	
	/**
	 * The single button's listener is empty because a button click closes an AlertDialog by
	 * itself.
	 */
	public static void alertDialog(final Context context, final int title, final int msg, final int btn) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }
					}).setCancelable(false).show();
				}
		}, 0);
	}
	
	public static void alertDialog(final Context context, final int msg, final int btn) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }
					}).setCancelable(false).show();
				}
		}, 0);
	}
	
	/**
	 * Takes the message as ready text rather than a resource id, for text built at run time.
	 */
	public static void alertDialog(final Context context, final String msg, final int btn) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { }
					}).setCancelable(false).show();
				}
		}, 0);
	}
	
	/**
	 * The one button reports through onOk, and that click also closes the dialog.
	 */
	public static void alertDialog(final Context context, final int msg, final int btn, final RSADialogCallbackOnlyBtn call) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {						
									call.onOk();
								}
					}).setCancelable(false).show();
				}
		}, 0);
	}
	
	/**
	 * Three-button titled alert: the negative click calls onClose, the neutral click calls onEnter
	 * and the positive click calls onRetry. Android places the buttons by their role, not by the
	 * order of the arguments.
	 */
	public static void alertDialog(final Context context, final int title, final int msg, final int retry, final int enter, final int cls, final RSADialogCallback call) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton(retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							call.onClose();
						}
					}).setNeutralButton(enter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						call.onEnter();
					}
				}).setPositiveButton(cls, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						call.onRetry();
					}
				}).setCancelable(false).show();
				}
		}, 0);
	}		
	
	/**
	 * Same three buttons and callbacks as the titled overload, without a title.
	 */
	public static void alertDialogNoTitle(final Context context, final int msg, final int retry, final int enter, final int cls, final RSADialogCallback call) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
				public void run() {
					new AlertDialog.Builder(context).setMessage(msg).setNegativeButton(retry, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							call.onClose();
						}
					}).setNeutralButton(enter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						call.onEnter();
					}
				}).setPositiveButton(cls, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						call.onRetry();
					}
				}).setCancelable(false).show();
				}
		}, 0);
	}	
	
	/**
	 * The back key cannot cancel this dialog, so the caller must keep pd and dismiss it when the
	 * work ends.
	 */
	public static void progressDialog(ProgressDialog pd, final Context context, final int progressStyle, final String message) {		
		pd.setProgressStyle(progressStyle);
		pd.setMessage(message);
		pd.setCancelable(false);
		pd.show();		
	}
	
	/**
	 * As above, with a title added before the dialog is shown.
	 */
	public static void progressDialog(ProgressDialog pd, final Context context, final int progressStyle, final String title, final String message) {		
		pd.setProgressStyle(progressStyle);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.setCancelable(false);
		pd.show();		
	}
	
	public static void showToastText(Context context, String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Looks up the string by resource name in the package given by DeviceUtils.getPackageName.
	 * When no string has that name, getIdentifier returns 0 and getString throws
	 * Resources.NotFoundException.
	 */
	public static void showToastTextOnResourceName(Context context, String resourceName) {
		int id = context.getResources().getIdentifier(resourceName, "string", DeviceUtils.getPackageName(context));
		String strText = context.getResources().getString(id);
		Toast toast = Toast.makeText(context, strText, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Unlike the other two overloads, this one leaves the dialog's cancelable setting unchanged.
	 * It adds one button whose click calls onCancle and also closes the dialog.
	 */
	public static void progressDialog(ProgressDialog pd, final Context context, final int progressStyle, final String message, final String btnText,
			final RSAProgressDialogCallback callback) {
		pd.setProgressStyle(progressStyle);
		pd.setMessage(message);
		pd.setButton(btnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onCancle();
			}
		});
		pd.show();
	}
}
