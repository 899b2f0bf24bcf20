/*
 * Shows an AlertDialog whose message and button labels are given as resource ids, and forwards
 * each button click to the matching method of one RSADialogListener. One overload shows neutral
 * and negative buttons, the other adds a positive button. Both build the dialog and show it at
 * once, without returning it.
 */
package com.zalroria.rsa.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * AlertDiadlog的帮助类RSADialogHelper
 *
 */
public class RSADialogHelper {
	/**
	 * 设定Neutral和Negative两个按钮的Dialog
	 * @param context Context
	 * @param message 弹出的信息
	 * @param btn_neu 弹出dialog中的neutral按钮（中间位置的按钮）
	 * @param btn_neg 弹出Dialog中的negative按钮（最右侧按钮）
	 * @param listener 设置在该对话框上的监听对象
	 */
	public static void alertDialog(Context context, int message,
			int btn_neu, int btn_neg, final RSADialogListener listener) {

		// Each click handler ignores the dialog and button index and only calls the listener, so a
		// null listener fails only when a button is clicked.
		OnClickListener neutral = new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				listener.onNeutral();
			}
		};
		OnClickListener negative = new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				listener.onNegative();
			}
		};
		// Message and labels are int resource ids, so they are resolved against the given context.
		Builder dialog = new AlertDialog.Builder(context);

		dialog.setMessage(message);
		dialog.setNeutralButton(btn_neu, neutral);
		dialog.setNegativeButton(btn_neg, negative);
		dialog.show();
	}

	/**
	 * 设定 positive,  neutral,negative 三个按钮的Dialog
	 * @param context Context
	 * @param message 弹出的信息
	 * @param btn_pos 弹出dialog中的positive按钮（位于最左侧的按钮）
	 * @param btn_neu 弹出dialog中的neutral按钮（中间位置的按钮）
	 * @param btn_neg 弹出Dialog中的negative按钮（最右侧按钮）
	 * @param listener 设置在该对话框上的监听对象
	 */
	public static void alertDialog(Context context, int message, int btn_pos,
			int btn_neu, int btn_neg, final RSADialogListener listener) {
		OnClickListener positive = new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				listener.onPositive();
			}
		};
		OnClickListener neutral = new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				listener.onNeutral();
			}
		};
		OnClickListener negative = new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				listener.onNegative();
			}
		};
		Builder dialog = new AlertDialog.Builder(context);

		dialog.setMessage(message);
		dialog.setPositiveButton(btn_pos, positive);
		dialog.setNeutralButton(btn_neu, neutral);
		dialog.setNegativeButton(btn_neg, negative);
		dialog.show();
	}
	
	/**
	 * 自定义监听接口类RSADialogListener
	 *
	 */
	public interface RSADialogListener {
		/**
		 * In the two-button overload onPositive is never called, since no positive button is set
		 * there.
		 */
		public void onPositive();
		public void onNeutral();
		public void onNegative();
	}
}
