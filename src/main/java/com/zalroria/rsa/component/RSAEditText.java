/*
 * EditText that hands itself and its attributes to ComponentHelper.setFontFace on every
 * constructor path, with null attributes from the one-argument constructor; TransforMethodFactory
 * picks transformations only for instances of this class.
 */
package com.zalroria.rsa.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zalroria.rsa.utils.ComponentHelper;

/**
 * extend of EditText
 */

public class RSAEditText extends EditText {
	public RSAEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		ComponentHelper.setFontFace(this, attrs);
	}

	public RSAEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ComponentHelper.setFontFace(this, attrs);
	}

	public RSAEditText(Context context) {
		this(context, null);
	}
}
