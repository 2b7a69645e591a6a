package com.braneren.scaless.dialogs.dates;

/**
 * Receives the picked date string together with the tag the dialog was opened with.
 */
public interface DateDialogInterface{
  
  public void updateInput(String tag,String date);
  
}//end DateDialogInterface
