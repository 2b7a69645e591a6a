/*
 * Checked exception carrying a string resource for a share error; -1 keeps the generic failure
 * message.
 */
package com.braneren.scaless.badges;

import com.braneren.scaless.R;

public class BadgeException extends Exception {

	private static final long serialVersionUID = 5656184578565184207L;
	
	public int errorMessage = R.string.badge_share_failed;
	
	public BadgeException(int errorMessage) {
		if (errorMessage != -1) {
			this.errorMessage = errorMessage;
		}
	}
}
