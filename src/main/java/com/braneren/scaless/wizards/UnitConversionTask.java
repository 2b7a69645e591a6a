package com.braneren.scaless.wizards;

import android.content.Context;
import android.os.AsyncTask;

import com.braneren.scaless.database.DatabaseUnitConversion;
import com.braneren.scaless.user.UserManager;
import com.braneren.scaless.user.objects.UserUnits;

public class UnitConversionTask extends AsyncTask< Boolean , Void , Void >
{
	public Context context ;
	
	@Override
	protected Void doInBackground( Boolean... units )
	{
		boolean unitIsKg = units[ 0 ] ;
		boolean unitIsCm = units[ 1 ] ;
		
		UserUnits userValues = UserManager.getUserValues() ;
		
		DatabaseUnitConversion.recalculateUnits( userValues , unitIsKg , unitIsCm ) ;
		UserManager.recalculateUserPlan( context , userValues , unitIsKg ) ;
		
		userValues.unitIsKg = unitIsKg ;
		userValues.unitIsCm = unitIsCm ;		
		UserManager.saveUserValues( context , userValues ) ;
		
		return null ;
	}
}
