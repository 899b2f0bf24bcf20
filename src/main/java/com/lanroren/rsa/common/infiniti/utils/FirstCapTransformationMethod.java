package com.lanroren.rsa.common.infiniti.utils;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows the text with the first letter of each word upper-cased, by the rule of
 * TextChangeUtil.firstCapText. The shown text follows the source as it is typed and keeps its
 * length; the text itself keeps what was typed.
 */
public class FirstCapTransformationMethod implements TransformationMethod {

	@Override
	public CharSequence getTransformation(final CharSequence source, View view) {
		return new CharSequence() {
			@Override
			public int length() {
				return source.length();
			}

			@Override
			public char charAt(int index) {
				char c = source.charAt(index);
				// firstCapText trims, so spaces stay as they are; any other character is the
				// last one of the prefix that firstCapText capitalises.
				if (c <= ' ') {
					return c;
				}
				// Each character runs firstCapText over the whole prefix. For "ab cd", charAt(3)
				// works on "ab c", gets "Ab C" and returns 'C'. Reading all n characters therefore
				// costs about n² steps.
				String prefix = TextChangeUtil.firstCapText(source.subSequence(0, index + 1).toString());
				return prefix.charAt(prefix.length() - 1);
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				// Built through charAt, so a slice shows exactly what charAt shows.
				char[] chars = new char[end - start];
				for (int i = start; i < end; i++) {
					chars[i - start] = charAt(i);
				}
				return new String(chars);
			}

			@Override
			public String toString() {
				return subSequence(0, length()).toString();
			}
		};
	}

	/**
	 * The shown text does not depend on focus.
	 */
	@Override
	public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
	}
}
