package com.zalroria.rsa.utils;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalroria.rsa.component.RSApplication;
import com.zalroria.rsa.constants.Constants;

/**
 * Gives the app's text views their font from the assets: bold text the brand font, other text the
 * default font. Loaded fonts are kept by RSApplication.
 */
public class ComponentHelper {

	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

	/**
	 * @param attrs the view's XML attributes, whose textStyle picks the font; may be null
	 */
	public static void setFontFace(TextView view, AttributeSet attrs) {
		// textStyle is a set of flags, so bold-italic also gets the bold font. With no attrs the
		// default font is used.
		boolean bold = attrs != null
				&& (attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textStyle", Typeface.NORMAL) & Typeface.BOLD) != 0;
		String path = bold ? Constants.FONT_PATH_NAME : Constants.DEF_PATH_NAME;
		RSApplication application = (RSApplication) view.getContext().getApplicationContext();
		Typeface typeface = application.getTypeface(path);
		// Only the first view to ask for a path loads it from the assets. Later views reuse the
		// cached Typeface.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(view.getContext().getAssets(), path);
			application.addTypeface(path, typeface);
		}
		view.setTypeface(typeface);
	}
}
