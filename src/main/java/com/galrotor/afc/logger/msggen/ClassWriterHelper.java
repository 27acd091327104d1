/*
 * Static helpers shared by the generators: they build a package's directory under the output
 * directory, turn a dotted package name into a path and escape message text for a Java string
 * literal.
 */
package com.galrotor.afc.logger.msggen;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ClassWriterHelper implements ClassWriterInterface
{
   private static Logger logger = Logger.getLogger(ClassWriterHelper.class);

   /**
    * Synchronized on the class, so two generators creating the same directory tree do not
    * interleave. An existing directory is reused, and null is returned only when mkdirs fails.
    * Example with "/" as separator: "gen" and "a.b" give "gen/a/b/", whose canonical form drops
    * the trailing slash.
    */
   public static synchronized String createPackagePath( String outputDir, String pkg )
      throws Exception
   {
      String pkgPath = getPackagePath(pkg);
      
      File fqpPath = new File(outputDir + FILESEP + pkgPath);
      if( !fqpPath.exists() ) {
         if( fqpPath.mkdirs() == false ) {
            logger.error("Failed to create the directory " + fqpPath + ".  The directory is not writable.");
            return null;
         }
      }
      
      return fqpPath.getCanonicalPath();
   }

   /**
    * Each dot-separated token is followed by a separator, so "com.x" gives "com/x/" and "" gives
    * "". StringTokenizer skips empty tokens, so "a..b" gives "a/b/".
    */
   public static String getPackagePath( String pkg )
   {
      String pkgPath    = "";
      StringTokenizer st = new StringTokenizer( pkg, "." );
      while( st.hasMoreTokens() ) {
         String path = st.nextToken();
         pkgPath += path + FILESEP;
      }
      return pkgPath;
   }

   /**
    * convert the specified message into string of unicode constants,
    * escaping double quotes and backslashes.
    *
    * @param text the message in a string
    *
    * @return the message in a string of unicode character constants format.
    */
   public static String toUnicodeCharacterConstants(String text)
   {
      // text must not be null, because length() is called on it.
      String returnStr = "";
      
      for( int i=0; i<text.length(); i++) {
         char ch = text.charAt(i);
         
         // Quote and backslash get plain backslash escapes instead of going through charToHex, so
         // the generated literal keeps them as characters.
         if( ch == '"' ) {
            returnStr = returnStr + "\\\"";
         } else if( ch == '\\' ) {
            returnStr = returnStr + "\\\\";
         } else {
            returnStr = returnStr + UnicodeFormatter.charToHex(ch);
         }
      }

      return returnStr;
   }
}
