/*
 * Date dialog for a from/to pair that keeps the two ends from crossing, on top of the no-future
 * rule. The tag picks the end being edited: TAG_DATE_TO edits the end date, bounded below by
 * dateFrom, and any other tag edits the start, bounded above by dateTo. Both ends are kept in the
 * arguments so the bound can be read back when select is pressed. The Fragment overload also sets
 * that fragment as target, so the result goes to it instead of the activity.
 */
package com.braneren.scaless.dialogs.dates;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Calendar;

//extended to prevent date entries from crossing each other
public class LimitedDateDialog extends DateDialog{
  public static final String TAG_DATE_FROM="dateFrom";
  public static final String TAG_DATE_TO="dateTo";  
  
  public static LimitedDateDialog showNewInstance(String tag,String dateFrom,String dateTo,Fragment fragment){
    FragmentActivity parent=fragment.getActivity();
    LimitedDateDialog dialog=showNewInstance(tag,dateFrom,dateTo,parent);
    dialog.setTargetFragment(fragment,0);
    return dialog;
  }//end showNewInstance
  
  public static LimitedDateDialog showNewInstance(String tag,String dateFrom,String dateTo,FragmentActivity parent){
    LimitedDateDialog dateDialog=new LimitedDateDialog();
    // A null or unknown tag counts as editing the start, so the picker starts on dateFrom.
    dateDialog.storedDate=TAG_DATE_TO.equalsIgnoreCase(tag)?dateTo:dateFrom;
    Bundle params=new Bundle();
    if(tag==null){
      tag=TAG;//CoreDateDialog.TAG as default in case tag is null
    }//end if
    params.putString("tag",tag);
    params.putString(TAG_DATE_FROM,dateFrom);
    params.putString(TAG_DATE_TO,dateTo);    
    dateDialog.setArguments(params);
    dateDialog.show(parent,tag);
    return dateDialog;
  }//end showNewInstance  
  
  @Override
  protected boolean resultDateIsCorrect(String returnDate){
    // The bound is checked first; only a date inside it goes on to the no-future check.
    return !dateIsOutOfBounds(returnDate)?super.resultDateIsCorrect(returnDate):false;
  }//end resultDateIsCorrect
  
  private boolean dateIsOutOfBounds(String date){
    Calendar selectedDate=DateToolkit.getDateCalendarFromString(date);
    resetNonDateFields(selectedDate);
    Bundle params=getArguments();
    String tag=params.getString("tag");
    // True when editing the end date, so the other end is a lower limit.
    boolean limitFrom=TAG_DATE_TO.equalsIgnoreCase(tag);
    String limit=params.getString(limitFrom?TAG_DATE_FROM:TAG_DATE_TO);
    boolean isOutOfBounds=false;
    // An empty opposite end means no bound, so only the future check applies.
    if(Toolkit.valueNotEmpty(limit)){
      Calendar limitDate=DateToolkit.getDateCalendarFromString(limit);
      resetNonDateFields(limitDate);
      if(limitFrom){
        // A day equal to the limit passes in both directions, so start and end may be the same
        // day.
        isOutOfBounds=selectedDate.before(limitDate);
      }else{
        isOutOfBounds=selectedDate.after(limitDate);
      }//end if/else
      if(isOutOfBounds){
        setDateToLimit(limitDate);
      }//end if
    }//end if
    return isOutOfBounds;
  }//end dateIsOutOfBounds
  
  /**
   * Calendar overload used only by dateIsOutOfBounds, so both sides are compared by day.
   */
  protected void resetNonDateFields(Calendar date){
    date.set(Calendar.HOUR_OF_DAY,0);
    date.set(Calendar.MINUTE,0);
    date.set(Calendar.SECOND,0);
  }//end resetNonDateFields
  
  
}//end LimitedDateDialog
