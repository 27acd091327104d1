/*
 * Base for the source generators: the constructor stores the output directory, package and base
 * name, and each subclass's writeClass opens out itself and writes one file.
 */
package com.galrotor.afc.logger.msggen;

import java.io.FileWriter;

public abstract class ClassWriter 
{
   protected FileWriter out                     = null;
   protected String     outputDir               = null;
   protected String     packageName             = null;
   protected String     baseName                = null;
   
   public abstract void writeClass() throws Exception;

   public ClassWriter( String outputDir, String packageName, String baseName )
   {
      super();
      
      this.packageName = packageName;
      this.outputDir   = outputDir;
      this.baseName    = baseName;
   }
}
