/*
 * TextView that hands itself and its attributes to ComponentHelper.setFontFace on every
 * constructor path, after the superclass constructor runs; the one-argument constructor delegates
 * with null attributes.
 */
package com.zalroria.rsa.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalroria.rsa.utils.ComponentHelper;

/**
 * extend of TextView
 */

public class RSATextView extends TextView{
	public RSATextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ComponentHelper.setFontFace(this, attrs);
	}

	public RSATextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ComponentHelper.setFontFace(this, attrs);
	}
	public RSATextView(Context context) {
			this(context,null);
	}
}
