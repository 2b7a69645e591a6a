/*
 * Carries a user-facing input error as either a literal message or a string resource id, and shows
 * it as a toast.
 */
package com.braneren.scaless.wizards.dialogs;

import android.content.Context;

import com.braneren.toolkit.Toolkit;
import com.braneren.ui.Notifier;

public class InputException extends Exception
{
	private static final long serialVersionUID = 4481650823489797671L ;
	
	private int errorMessageRes = -1 ;
	private String errorMessage = "" ;
	
	public InputException( int errorMessageRes )
	{
		this.errorMessageRes = errorMessageRes ;
	}
	
	public InputException( String errorMessage )
	{
		this.errorMessage = errorMessage ;
	}
	
	/**
	 * A non-empty text message takes priority over the resource id. With neither set, meaning an
	 * empty message and an id of -1, nothing is shown.
	 */
	public void displayErrorMessage( Context context )
	{
		if( Toolkit.valueNotEmpty( errorMessage ) )
			Notifier.showToast( context , errorMessage ) ;
		else if( errorMessageRes != -1 )
			Notifier.showToast( context , errorMessageRes ) ;
	}
}
