package com.galrotor.afc.logger.msggen;

/**
 * Writes characters as Java unicode escapes, for the string constants of generated classes.
 */
public class UnicodeFormatter
{
   private static final char[] HEX_DIGITS = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

   /**
    * @return the two hex digits of the byte, e.g. "0a".
    */
   public static String byteToHex(byte b)
   {
      return new String(new char[] { HEX_DIGITS[(b >> 4) & 0x0f], HEX_DIGITS[b & 0x0f] });
   }

   /**
    * @return the Java unicode escape of the character, e.g. "\u00e9" for an e acute.
    */
   public static String charToHex(char c)
   {
      byte hi = (byte) (c >>> 8);
      byte lo = (byte) (c & 0xff);
      return "\\u" + byteToHex(hi) + byteToHex(lo);
   }
}
