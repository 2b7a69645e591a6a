package com.braneren.scaless.exceptions;

/**
 * Signals that a picked date failed validation; it carries no details.
 */
public class DatetimeException extends Exception{
  private static final long serialVersionUID=-1490848453040814241L;
}//end DatetimeException
