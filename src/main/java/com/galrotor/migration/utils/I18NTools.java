/*
 * Static wrappers that pack one, two or three arguments into an array and format them with
 * MessageFormat, so placeholders {0} to {2} in msgFmt take the arguments in order.
 */
package com.galrotor.migration.utils;

import java.text.MessageFormat;

/**
 * Provides advanced string formatting operations, complementing the capabilities provided in the String class itself.
 */
public class I18NTools {

  /**
   * MessageFormat rules apply, so a single quote in msgFmt starts quoted text.
   */
  public static String formatMsg1Param(String msgFmt, Object object0) {
    Object[] objArray = new Object[1];
    objArray[0] = object0;
    return MessageFormat.format(msgFmt, objArray);
  }

  public static String formatMsg2Params(String msgFmt, Object object0, Object object1) {
    Object[] objArray = new Object[2];
    objArray[0] = object0;
    objArray[1] = object1;
    return MessageFormat.format(msgFmt, objArray);
  }

  public static String formatMsg3Params(String msgFmt, Object object0, Object object1, Object object2) {
    Object[] objArray = new Object[3];
    objArray[0] = object0;
    objArray[1] = object1;
    objArray[2] = object2;
    return MessageFormat.format(msgFmt, objArray);
  }
}
