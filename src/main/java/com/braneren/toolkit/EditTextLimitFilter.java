/*
 * Input filter that keeps an edit to a numeric field only when the resulting text has at most two
 * decimals and its parsed value is below the stored maximum; otherwise it returns an empty string
 * to drop the edit.
 */
package com.braneren.toolkit;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextLimitFilter implements InputFilter {
	
	private float max;
	private static final int MAX_DECIMAL_OFFSET = 2;
	
	public EditTextLimitFilter(float max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			String input = (new StringBuilder(dest)).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
			int decimalPointPosition = Math.max(input.indexOf("."), input.indexOf(","));			
			// This is -1 when there is no separator, so whole numbers pass the decimal check.
			int decimalDigits = (decimalPointPosition != -1)
				? input.length()-1 - decimalPointPosition
				: -1;
			if (decimalDigits <= EditTextLimitFilter.MAX_DECIMAL_OFFSET
			&& Toolkit.safeFloatParse(input) < this.max) {
				return null;
			}
		} catch (Exception e) { }
		return "";
	}

}
