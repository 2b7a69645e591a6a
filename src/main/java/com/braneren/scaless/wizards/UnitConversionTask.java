/*
 * Converts stored data to newly chosen weight and height units on a background thread, then saves
 * the new unit flags. The caller must set context before executing and pass two Booleans, the kg
 * flag first and then the cm flag.
 */
package com.braneren.scaless.wizards;

import android.content.Context;
import android.os.AsyncTask;

import com.braneren.scaless.database.DatabaseUnitConversion;
import com.braneren.scaless.main.entries.templates.EntryWeight;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserUnits;

public class UnitConversionTask extends AsyncTask< Boolean , Void , Void >
{
	public Context context ;
	
	@Override
	protected Void doInBackground( Boolean... units )
	{
		// Unboxing throws if either argument is null, and fewer than two arguments throw an index
		// error.
		boolean unitIsKg = units[ 0 ] ;
		boolean unitIsCm = units[ 1 ] ;
		
		UserUnits userValues = UserManager.getUserValues() ;
		
		DatabaseUnitConversion.recalculateUnits( userValues , unitIsKg , unitIsCm ) ;
		UserManager.recalculateUserPlan( context , userValues , unitIsKg ) ;
		// A weight cached in the old unit is dropped, so the dialog offers the latest weight.
		if ( userValues.unitIsKg != unitIsKg )
			UserManager.getPreferences( context ).edit().remove( EntryWeight.KEY_WEIGHT ).commit() ;
		
		// The flags are overwritten only after the comparison above, because that comparison needs
		// the old kg setting.
		userValues.unitIsKg = unitIsKg ;
		userValues.unitIsCm = unitIsCm ;		
		UserManager.saveUserValues( context , userValues ) ;
		
		return null ;
	}
}
