/*
 * Shows a date picker dialog that starts on a stored date string and hands the picked date back as
 * a zero-padded year-month-day string. onCreateView inflates the layout, points the picker at
 * storedDate and wires the select and cancel buttons. Select runs returnDate, which reads the
 * picker through getDateInput, takes the tag from the arguments, finds a receiver (the target
 * fragment first, then the hosting activity), passes the value on and dismisses. Subclasses
 * override getDateInput to validate, and throwing DatetimeException keeps the dialog open.
 */
package com.braneren.scaless.dialogs.dates;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.braneren.scaless.R;
import com.braneren.scaless.exceptions.DatetimeException;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

import java.util.Calendar;

public abstract class CoreDateDialog extends FormDialog{
  public static final String TAG="dateDialog";
  
  /**
   * Read only in initDatePicker while the view is built, so it has to be assigned before the
   * dialog is shown.
   */
  protected String storedDate;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE,R.style.dialogTheme);
  }//end onCreate

  @Override
  public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
    View dialog=inflater.inflate(R.layout.date_dialog,container,false);
    initDatePicker(dialog);
    initDialogButtons(dialog);
    return dialog;
  }//end onCreateView

  protected void initDatePicker(View dialog){
    DatePicker datePicker=(DatePicker)dialog.findViewById(R.id.dialog_date);
    Calendar rawCalendar=DateToolkit.getDateCalendarFromString(storedDate);
    // Calendar.MONTH is zero-based, which is what DatePicker.init expects, so no shift is needed
    // here. The null listener means picker changes are read only when select is pressed.
    datePicker.init(rawCalendar.get(Calendar.YEAR),rawCalendar.get(Calendar.MONTH),rawCalendar.get(Calendar.DAY_OF_MONTH),null);
    // From Honeycomb on, the calendar pane is hidden so only the spinners show, and their dividers
    // get themed; older versions instead block focus for the picker's child views.
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
      datePicker.setCalendarViewShown(false);
      UIToolkit.setPickerDividerColor(this,datePicker);
    }else{
      datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }//end if/else
  }//end initDatePicker

  private void initDialogButtons(View dialog){
    Button saveButton=(Button)dialog.findViewById(R.id.button_yes);
    saveButton.setOnClickListener(new View.OnClickListener(){
      public void onClick(View view){
        returnDate();
      }//end onClick
    });//end setOnClickListener
    saveButton.setText(R.string.button_select);
    Button cancelButton=(Button)dialog.findViewById(R.id.button_no);
    cancelButton.setOnClickListener(getNegativeOnClickListener());
    cancelButton.setText(R.string.button_cancel);
  }//end initDialogButtons

  /**
   * Order matters: validation runs first, and only a valid value is sent and followed by
   * dismissal.
   */
  protected void returnDate(){
    try {
      View dialog=getView();
      String returnDate=getDateInput(dialog);
      String tag=getTargetTag();
      DateDialogInterface target=getTarget();
      returnResultToTarget(target,tag,returnDate);
      dismissDialog();
    }catch(DatetimeException e){/*no-op do not update input, wait for correct input*/}//end try/catch
  }//end returnDate
  
  /**
   * A target fragment that implements DateDialogInterface wins over the activity; if neither
   * implements it, null is returned.
   */
  private DateDialogInterface getTarget(){
    DateDialogInterface ddi;
    Fragment fragment=getTargetFragment();
    if(fragment!=null&&fragment instanceof DateDialogInterface){
      ddi=(DateDialogInterface)fragment;
    }else{
      Activity parent=getActivity();
      ddi=(parent!=null&&parent instanceof DateDialogInterface)?(DateDialogInterface)parent:null;
    }//end if/else
    return ddi;
  }//end getTarget
  
  private void returnResultToTarget(DateDialogInterface target,String tag,String returnDate){
    // With no receiver the value is dropped, but returnDate still dismisses the dialog.
    if(target!=null){
      target.updateInput(tag,returnDate);
    }
  }//end returnResultToTarget
  
  protected String getTargetTag(){
    Bundle params=getArguments();
    // With arguments present but no "tag" key, getString gives null rather than TAG.
    return (params!=null)?params.getString("tag"):TAG;//CoreDateDialog.TAG as default in case no arguments were set
  }//end getTargetTag
  
  protected String getDateInput(View dialog) throws DatetimeException{
    // The base version does no checking, so it never throws.
    return readDate(dialog);
  }//end getDateInput
  
  /**
   * Moves the picker to a limit the picked date crossed.
   */
  protected void setDateToLimit(Calendar limitDate){
    View dialog=getView();
    DatePicker datePicker=(DatePicker)dialog.findViewById(R.id.dialog_date);
    datePicker.init(limitDate.get(Calendar.YEAR),limitDate.get(Calendar.MONTH),limitDate.get(Calendar.DAY_OF_MONTH),null);
  }//end setDateToLimit
  
  protected String readDate(View dialog){
    DatePicker datePicker=(DatePicker)dialog.findViewById(R.id.dialog_date);
    int year=datePicker.getYear();
    int month=datePicker.getMonth();//January=0,February=1 (zero based)
    int day=datePicker.getDayOfMonth();
    // Month index 0 becomes 01, and day and month get a leading zero, so picker values (year 987,
    // index 2, day 7) give "0987-03-07".
    return String.format(Toolkit.getLocaleUS(),"%04d-%02d-%02d",year,month+1,day);//January=1,February=2 (one based)
  }//end readDate
  
}
