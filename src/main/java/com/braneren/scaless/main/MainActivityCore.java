package com.braneren.scaless.main;

import android.content.Intent;
import android.content.SharedPreferences;

import com.braneren.scaless.R;
import com.braneren.scaless.ScalessCore;
import com.braneren.scaless.alerts.notifcations.AlertScheduler;
import com.braneren.scaless.database.Database;
import com.braneren.scaless.dialogs.RateMeDialog;
import com.braneren.scaless.main.subviews.MainBars;
import com.braneren.scaless.user.UserManager;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Calendar;

public class MainActivityCore extends MainBars{
  /**
   * Set only by back navigation; onDestroy closes the database only when it is true.
   */
  public boolean exiting=false;
  
  public static Class<?> getTargetClass(){
    return Toolkit.getExtendedClass(MainActivityCore.class,"MainActivity");
  }//end getTargetClass
  
  @Override
  public int getContentViewId(){
    return R.layout.main;
  }//end getContentViewId

  @Override
  protected void parseIntentData(){
    super.parseIntentData();
    loadMissingData();
  }//end parseIntentData  
  
  private void loadMissingData(){
    Intent intent=getIntent();
    // A notification launch shows the entry and then the rate-me check; a splash launch only runs
    // the check.
    if(intent.getBooleanExtra("fromNotification",false)){
      displayEntryFromNotification(intent);
      displayRateMeDialog(intent);
    }else if(intent.getBooleanExtra("fromSplash",false)){
      displayRateMeDialog(intent);
    }//end if/elseif
  }//end loadMissingData
  
  @Override
  protected void onNewIntent(Intent intent){
    super.onNewIntent(intent);
    if(intent.getBooleanExtra("fromNotification",false)){
      displayEntryFromNotification(intent);
    }else if(intent.getBooleanExtra("logout",false)){
      finish();
      System.exit(0);
    }//end if/elseif
  }//end onNewIntent  

  @Override
  public void initializeApplication(){
    AlertScheduler.rescheduleAllAlerts(this);
    // currentDate and selectedDate already hold today when the superclass initialization runs.
    prepareDates();
    super.initializeApplication();
  }//end initializeApplication
  
  private void displayRateMeDialog(Intent intent){
    //intent param is not used at the moment
    if(RateMeDialog.willDisplayRateMeDialog(this)){
      RateMeDialog.showNewInstance(this);
    }//end if
  }//end displayRateMeDialog
    
  private void prepareDates(){
    currentDate=DateToolkit.getCurrentDate();
    // The selection starts on today.
    selectedDate=currentDate;
  }//end prepareDates
  
  @Override
  protected void onResume(){
    super.onResume();
    // The day check runs before the reload, so entries load for the updated date.
    checkIfCurrentDayHasChanged();
    reportEntriesChanged();
  }//end onResume
  
  @Override
  protected void initializeData(){
    SharedPreferences preferences=UserManager.getPreferences(this);
    boolean firstTimeLaunch=UserManager.userParametersAreUndefined(preferences);
    // When user parameters are undefined, the ScalessCore target is opened and this activity
    // closes without loading data.
    if(firstTimeLaunch){
      Intent navigationIntent=new Intent(MainActivityCore.this,ScalessCore.getTargetClass());
      startActivity(navigationIntent);
      finish();
    }else{
      super.initializeData();
    }//end if
  }//end initializeData  
  
  @Override
  protected void onDestroy(){
    super.onDestroy();
    if(exiting){
      Database.finalizeDatabase();
    }//end if
  }//end onDestroy
    
  private void checkIfCurrentDayHasChanged(){//if the calendar day has changed, updates currentDate to today
    Calendar calendar=Calendar.getInstance();
    String properCurrentDate=DateToolkit.getDateStringFromCalendar(calendar);
    if(!properCurrentDate.equalsIgnoreCase(currentDate)){//stored current date is no longer today
      boolean selectionFollowsDay=Toolkit.valueIsEmpty(selectedDate)||selectedDate.equalsIgnoreCase(currentDate);//an empty selection also moves to today
      // selectionFollowsDay is computed before this line because it must compare against the old
      // currentDate.
      currentDate=properCurrentDate;
      if(selectionFollowsDay){
        changeDisplayedDateTo(properCurrentDate);
      }//end if
    }//end if
  }//end checkIfCurrentDayHasChanged  
  
//OTHER FUNCTIONS  
  
  @Override
  protected void navigateBack(){
    exiting=true;
  }//end navigateBack
  
  @Override
  protected void reportEntriesChanged(){
    reloadEntires();
    refreshCharts();
  }//end reportEntriesChanged
  
  @Override
  protected void reloadDailyData(){
    updateDayDisplay();
    reloadEntires();
  }//end reloadDailyData  
  
}//end MainActivityCore
