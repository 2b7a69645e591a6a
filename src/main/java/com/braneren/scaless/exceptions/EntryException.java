package com.braneren.scaless.exceptions;

/**
 * Checked exception carrying an integer message code that is set by the constructor and read back
 * through getExceptionMessage.
 */
public class EntryException extends Exception{
  private static final long serialVersionUID=-8386828467879032561L;
  private int exceptionMessage=-1;
  
  public EntryException(int exceptionMessage){
    this.exceptionMessage=exceptionMessage;
  }//end EntryException
  
  public int getExceptionMessage(){
    return this.exceptionMessage;
  }//end getExceptionMessage
  
}//end EntryException
