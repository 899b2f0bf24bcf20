package com.lanroren.rsa.common.infiniti.utils;

import android.text.InputFilter;
import android.text.method.DigitsKeyListener;

/**
 * Input filters for the number fields.
 */
public class InputFilterFactory {
	/**
	 * Digits, and the "(", ")" and "-" of the "(555)123-4567" form that PhoneNumberEdit writes.
	 */
	public static InputFilter createNumberInputFilter() {
		// Space and '+' are refused as well; a pasted "+1 555 123 4567" loses them.
		return DigitsKeyListener.getInstance("0123456789()-");
	}

	/**
	 * Digits only.
	 */
	public static InputFilter createOdometerInputFilter() {
		// '-', '.' and ',' are refused too, so only whole numbers of zero or more can be typed.
		return DigitsKeyListener.getInstance("0123456789");
	}
}
