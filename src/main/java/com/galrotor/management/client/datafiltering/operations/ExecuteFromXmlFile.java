/*
 * Loads one operation from an XML file and runs it against the given DfInterface. execute needs a
 * non-blank input filename. It decodes the file with XmlSerializerForOperations.Decode and closes
 * the stream whether or not decoding succeeded. It then checks that the decoded object is an
 * Operation before calling its execute. Decode failures become a RuntimeException that names the
 * file's absolute path and keeps the cause.
 */
package com.galrotor.management.client.datafiltering.operations;

import com.galrotor.management.common.datafiltering.DfInterface;
import com.galrotor.management.exceptions.AMSCheckedException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;

public class ExecuteFromXmlFile extends Operation {

  private String inputFilename;
  private String outputFilename;

    private static Logger logger = Logger.getLogger(ExecuteFromXmlFile.class.getName());

    public void execute(DfInterface df) throws AMSCheckedException {
        // A null, empty or whitespace-only name such as "  " is rejected before any file access.
        if (inputFilename == null || inputFilename.trim().length() == 0) {
            throw new RuntimeException("Must specifiy inputFilename for operation " + getClass().getName());
        }

        // open input file
        File inputFile = new File(inputFilename);
        if (! inputFile.exists() && ! inputFile.isFile()) {
            throw new RuntimeException("inputFilename does not exist for operation " + getClass().getName());
        }

        InputStream is = null;
        Object objOperation = null;
        try {
            is = new BufferedInputStream(new FileInputStream(inputFile));
            // Any exception while opening or decoding, including a missing file, is rethrown as a
            // RuntimeException with the original as its cause.
            objOperation = XmlSerializerForOperations.Decode(is);
        }
        catch (Exception excp) {
            // parse error
            logger.error("Exception in execute method(). Cause: " + excp.getMessage(), excp);
            throw new RuntimeException("Failed to parse xml file '" + inputFile.getAbsolutePath() +
                    "' for operation " + getClass().getName(), excp);
        }
        finally
        {
            // close it
            if (is != null)
            {
                try
                {
                    // A failure while closing is only logged, so it cannot replace the decode
                    // result or the exception already being thrown.
                    is.close();
                }
                catch (Exception excp)
                {
                    logger.error("Exception in execute method() while closing connection. Cause: " + excp.getMessage(), excp);
                }
            }
        }

        // A decoded object of any other type is rejected with a message naming its class and the
        // file.
        if (! (objOperation instanceof Operation)) {
            throw new RuntimeException(" Object '" +
                    objOperation.getClass().getName() +
                    "' in file '" +
                    inputFile.getAbsolutePath() +
                    "' is not an operation.");
        }

        Operation operation = (Operation) objOperation;

        // Exceptions from the decoded operation propagate unchanged to the caller.
        operation.execute(df);
    }

  public String getInputFilename() {
    return inputFilename;
  }

  public void setInputFilename(String inputFilename) {
    this.inputFilename = inputFilename;
  }

  public String getOutputFilename() {
    return outputFilename;
  }

  public void setOutputFilename(String outputFilename) {
    this.outputFilename = outputFilename;
  }
}
