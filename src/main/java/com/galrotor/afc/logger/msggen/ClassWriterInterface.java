/*
 * Constants for generated code: a four-space indent and the platform's line and file separators.
 */
package com.galrotor.afc.logger.msggen;

public interface ClassWriterInterface
{
   public static final String TAB =  new String("    ");
   public static final String NEWLN = System.getProperty("line.separator");
   public static final String FILESEP = System.getProperty("file.separator");

}
