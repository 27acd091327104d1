/*
 * Produces one Java source file per locale, named baseName_locale, in the package directory.
 * Callers set the messages and the locale before writeClass; a null locale becomes the text "null"
 * in the file and class names through string concatenation. Entries follow the TreeMap's key
 * order, and the display text is escaped by ClassWriterHelper. When given the same package and
 * base name as ConstantClassGenerator, the class name equals that generator's RESOURCE_BUNDLE_NAME
 * plus the locale suffix, which is the naming ResourceBundle lookup expects.
 */
package com.galrotor.afc.logger.msggen;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Generates a ListResourceBundle java source file from the given messages.
 *
 */
public class ResourceBundleGenerator extends ClassWriter implements ClassWriterInterface
{
   private static Logger logger = Logger.getLogger(ResourceBundleGenerator.class);

   /**
    * Raw map from String key to Message; each Message needs a non-null display, because the
    * escaper calls length() on it.
    */
   private TreeMap messages = null;
   private String locale = null;

   public ResourceBundleGenerator( String outputDir, String packageName, String classname )
   {
      super(outputDir, packageName, classname);
   }
   
   public void setMessages( TreeMap messages )
   {
      this.messages = messages;
   }

   public void setLocale( String locale )
   {
      this.locale  = locale;
   }
   
   public void writeClass() throws Exception
   {
      String javaClass = _prepareClassName();
      out = new FileWriter(javaClass);

      _write(out);

      try {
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
      
      // Example: base name "Msgs" and locale "en" give .../com/x/Msgs_en.java. This must match the
      // class name written below, since Java requires a public class to live in a file with the
      // same name.
      String javaClass = fqpPath + FILESEP + baseName + "_" + locale + ".java";
      logger.info("Generating java class [" + javaClass + "]");
       
      // Remove output file, if it already exists
      File outputFile = new File(javaClass);
      if (outputFile.exists()) {
          outputFile.delete();
          logger.info(" --> Overwriting java class, " + javaClass);
      }
      
      return javaClass;
   }
   
   private void _write( FileWriter out ) throws Exception
   {
      String        key      = null;
      String        disp     = null;
      Message       msg      = null;

      out.write("/**" + NEWLN);
      out.write(" * This is generated class." + NEWLN);
      out.write(" */" + NEWLN + NEWLN);
      
      // A null or blank package name leaves out the package statement, as in
      // ConstantClassGenerator.
      if( packageName != null
      &&  packageName.trim().length() > 0 ) {
         out.write( "package " + packageName + ";");
      }
      out.write(NEWLN + NEWLN);
      
      out.write("import java.util.ListResourceBundle;");
      out.write(NEWLN + NEWLN);

      out.write( "public class " + baseName + "_" + locale + " extends ListResourceBundle" +NEWLN);
      out.write( "{" + NEWLN);
      out.write(TAB + "public Object[][] getContents()" + NEWLN);
      out.write(TAB + "{" + NEWLN);
      out.write(TAB + TAB + "return contents;" + NEWLN);
      out.write(TAB + "}" + NEWLN);
      out.write(NEWLN);
      // The contents array is static, so it is built once per class load and every getContents
      // call returns the same array.
      out.write(TAB + "static final Object[][] contents =" + NEWLN);
      out.write(TAB + "{" + NEWLN);
      
      Set set = messages.keySet();
      Iterator iter = set.iterator();
      while( iter.hasNext() ) {
         key      = (String)iter.next();
         msg      = (Message)messages.get(key);
         disp     = ClassWriterHelper.toUnicodeCharacterConstants(msg.getDisplay());
         // Keys are written as-is, so they must already be valid inside a Java string literal;
         // only the display text is escaped. Example: key "E001" writes {"E001", "<escaped
         // text>"},. The trailing comma after the last entry is legal in a Java array initializer.
         out.write(TAB + TAB + "{\"" + key + "\", \"" + 
                   disp + "\"}," + NEWLN);
      }
      
      // Closes the array initializer, which needs the semicolon, and then the class body.
      out.write(TAB + "};" + NEWLN);
      out.write( "}" +NEWLN);
   }
}
