/*
 * Writes a MessageCode.java interface into the package directory under outputDir. The interface
 * declares RESOURCE_BUNDLE_NAME and one String constant per message, named by the Message's
 * constant and holding the map key. setMessages must be called before writeClass, because _write
 * iterates the map. The file name is always MessageCode; the base name only appears in
 * RESOURCE_BUNDLE_NAME.
 */
package com.galrotor.afc.logger.msggen;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ConstantClassGenerator extends ClassWriter implements ClassWriterInterface
{
   private static Logger logger = Logger.getLogger(ConstantClassGenerator.class);

   /**
    * Raw map from String message key to Message; TreeMap iteration is in key order, so the
    * constants come out sorted by key.
    */
   private TreeMap messages                    = null;
   private final static String CONST_FILE      = "MessageCode";

   public ConstantClassGenerator( String outputDir, String packageName, String classname )
   {
      super(outputDir, packageName, classname);
   }
   
   public void setMessages( TreeMap messages )
   {
      this.messages = messages;
   }
   
   public void writeClass() throws Exception
   {
      String javaClass = _prepareClassName();
      out = new FileWriter(javaClass);

      _write(out);

      try {
         // A failure while closing is only logged, so writeClass still returns normally.
         out.close();
      } catch (Exception e) {
         logger.error("Error while closing file " + javaClass);
         e.printStackTrace();
      }
   }
   
   private String _prepareClassName() throws Exception
   {
      String fqpPath = ClassWriterHelper.createPackagePath(outputDir, packageName);
      if( fqpPath == null )
         return null;
      
      String javaClass = fqpPath + FILESEP + CONST_FILE + ".java";
      logger.info("Generating java class [" + javaClass + "]");
       
      // Remove output file, if it already exists
      File outputFile = new File(javaClass);
      // Any existing file is deleted, and the overwrite logged, before the writer is opened.
      if (outputFile.exists()) {
          outputFile.delete();
          logger.info(" --> Overwriting java class, " + javaClass);
      }
      
      return javaClass;
   }
   
   private void _write( FileWriter out ) throws Exception
   {
      String        key      = null;
      Message       msg      = null;
      
      out.write("/**" + NEWLN);
      out.write(" * This is generated class." + NEWLN);
      out.write(" */" + NEWLN + NEWLN);
      
      // A null or blank package name leaves out the package statement, which puts the interface in
      // the default package.
      if( packageName != null
      &&  packageName.trim().length() > 0 ) {
         out.write( "package " + packageName + ";");
      }
      out.write(NEWLN + NEWLN);
      out.write( "public interface MessageCode" +NEWLN);
      out.write( "{" + NEWLN);
      out.write(TAB + "// RESOURCE_BUNDLE_NAME is the base name for resource bundle lookup." + NEWLN);
      out.write(TAB + "// Use it as the first parameter in ResourceBundle.getBundle() method." + NEWLN);
      // Example: package "com.x" and base name "Msgs" give RESOURCE_BUNDLE_NAME = "com.x.Msgs".
      out.write(TAB + "public static final String RESOURCE_BUNDLE_NAME = \"" + packageName + 
                "." + baseName + "\";" + NEWLN + NEWLN);
      
      Set set = messages.keySet();
      Iterator iter = set.iterator();
      while( iter.hasNext() ) {
         key      = (String)iter.next();
         msg      = (Message)messages.get(key);
         // Example: key "E001" with constant "ERR_X" writes public static final String ERR_X =
         // "E001";.
         String constant = msg.getConstant();
         out.write(TAB + "public static final String " +
                   constant + " = \"" + key + "\";" + NEWLN);
      }
      
      out.write( "}" +NEWLN);
   }
}
