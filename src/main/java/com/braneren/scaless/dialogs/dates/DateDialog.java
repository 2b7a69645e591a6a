/*
 * Date dialog that refuses any day after today. showNewInstance stores the starting date, puts the
 * tag (TAG when null) in the arguments and shows the dialog under that same tag. On select,
 * getDateInput checks the value through resultDateIsCorrect; a future day moves the picker to
 * today, shows a toast and throws DatetimeException so the base class keeps the dialog open.
 */
package com.braneren.scaless.dialogs.dates;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.DatePicker;

import com.braneren.scaless.R;
import com.braneren.scaless.exceptions.DatetimeException;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.ui.Notifier;

import java.util.Date;

public class DateDialog extends CoreDateDialog{
  
  /**
   * Same as the three-argument overload with a null tag, so TAG is used.
   */
  public static void showNewInstance(String date,FragmentActivity parent){//shows the dialog with the default tag
    showNewInstance(date,null,parent);
  }//end showNewInstance
  
  public static DateDialog showNewInstance(String date,String tag,FragmentActivity parent){
    DateDialog dateDialog=new DateDialog();
    dateDialog.storedDate=date;
    Bundle params=new Bundle();
    if(tag==null){
      tag=TAG;//CoreDateDialog.TAG as default in case tag is null
    }//end if
    params.putString("tag",tag);
    dateDialog.setArguments(params);
    dateDialog.show(parent,tag);
    return dateDialog;
  }//end showNewInstance
  
  @Override
  protected String getDateInput(View dialog) throws DatetimeException{
    String returnDate=readDate(dialog);
    if(!resultDateIsCorrect(returnDate)){
      handleDateError();
      throw new DatetimeException();
    }//end if
    return returnDate;
  }//end getDateInput
  
  private void handleDateError(){
    // The hosting activity is cast to DefaultActivity only to show the toast.
    DefaultActivity parent=(DefaultActivity)getActivity();
    Notifier.showToast(parent,R.string.date_error);
  }//end handleDateError
  
  /**
   * Subclasses override this to add their own checks.
   */
  protected boolean resultDateIsCorrect(String returnDate){
    return !dateIsFuture(returnDate);
  }//end resultDateIsCorrect
  
  /**
   * Besides answering, this moves the picker to today whenever the picked day is in the future.
   */
  private boolean dateIsFuture(String date){
    Date selectedDate=DateToolkit.getDateFromString(date);
    resetNonDateFields(selectedDate);
    Date currentDate=new Date();
    resetNonDateFields(currentDate);      
    boolean isFuture=selectedDate.after(currentDate);
    if(isFuture){
      setDateToToday();
    }//end if
    return isFuture;
  }//end dateIsFuture
  
  /**
   * Clearing the time makes the comparison by day: picking today yields midnight, now is cut to
   * midnight too, so after() is false and today is accepted.
   */
  private void resetNonDateFields(Date date){
    date.setHours(0);
    date.setMinutes(0);
    date.setSeconds(0);
  }//end resetNonDateFields

  protected void setDateToToday(){
    View dialog=getView();
    DatePicker datePicker=(DatePicker)dialog.findViewById(R.id.dialog_date);
    Date rawDate=new Date();
    // Date.getYear counts from 1900, hence the +1900; getMonth is already zero-based as DatePicker
    // expects.
    datePicker.init(rawDate.getYear()+1900,rawDate.getMonth(),rawDate.getDate(),null);
  }//end setDateToToday   
  
}//end DateDialog
