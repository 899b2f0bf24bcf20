package com.zalroria.rsa.component;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;

/**
 * Wrapper of GestureDetector
 */

public class RSAGestureDetector extends GestureDetector {
	/**
	 * The bound view is only stored here; it is null until setBindView is called.
	 */
	private View mBindView = null;

	/**
	 * Constructor of RSAGestureDetector
	 * 
	 * @param listener
	 */
	public RSAGestureDetector(OnGestureListener listener) {
		super(listener);
	}

	/**
	 * Constructor of RSAGestureDetector
	 * 
	 * @param listener
	 * @param handler
	 */
	public RSAGestureDetector(OnGestureListener listener, Handler handler) {
		super(listener, handler);
	}

	/**
	 * Constructor of RSAGestureDetector
	 * 
	 * @param context
	 * @param listener
	 */
	public RSAGestureDetector(Context context, OnGestureListener listener) {
		super(context, listener);
	}

	/**
	 * Constructor of RSAGestureDetector
	 * 
	 * @param context
	 * @param listener
	 * @param handler
	 */
	public RSAGestureDetector(Context context, OnGestureListener listener,
			Handler handler) {
		super(context, listener, handler);
	}

	/**
	 * Get the bound view
	 * 
	 * @return View
	 */
	public View getBindView() {
		return mBindView;
	}

	/**
	 * Set the bound view
	 * 
	 * @param view
	 */
	public void setBindView(View view) {
		// Passing null clears the binding; only the last view set is kept.
		mBindView = view;
	}
}
