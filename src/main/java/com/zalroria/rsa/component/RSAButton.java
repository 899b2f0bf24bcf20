/*
 * Button that passes itself and its XML attributes to ComponentHelper.setFontFace on every
 * constructor path after the superclass is set up; the one-argument constructor delegates with
 * null attributes.
 */
package com.zalroria.rsa.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalroria.rsa.utils.ComponentHelper;

/**
 * extend of Button
 */

public class RSAButton extends Button {
	public RSAButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		ComponentHelper.setFontFace(this, attrs);
	}

	public RSAButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ComponentHelper.setFontFace(this, attrs);
	}

	public RSAButton(Context context) {
		this(context, null);
	}
}
