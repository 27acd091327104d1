package com.galrotor.manager.audit.export;

import au.com.bytecode.opencsv.CSVWriter;

import com.galrotor.manager.security.datamodel.AuditEvent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Audit export service class to export audit data in TXT.
 * 
 *
 */
public class AuditTXTExport extends AbstractAuditExport {
    
    private static final Logger LOG = Logger.getLogger(AuditTXTExport.class);
    
    private static String TXT_CONTENT_TYPE = "text/plain; name=";
    private static String TXT_CONTENT_DISPOSITION = "attachment; filename=";
    
    private String escapeCharString = "|";
   
    /**
     * Constructs AuditTXTExport for required type.
     */
    public AuditTXTExport(String escapeChar) {
        super(AbstractAuditExport.ExportType.TXT, TXT_CONTENT_TYPE, TXT_CONTENT_DISPOSITION);
        setEscapeCharString(escapeChar);
    }
    
   /**
    * @return String as a part of TXT file that represents list of all audit events
    * @throws IOException
    */
   private String getWritedata() throws IOException{
       
        StringWriter strWriter = new StringWriter();

        // Only the first character of the separator string is used, so it must be non-empty; a
        // null or empty value fails here.
        char c = escapeCharString.charAt(0);

        // Fields are never quoted, so a value containing the separator or a line break cannot be
        // told apart from a column boundary.
        CSVWriter csvWriter = new CSVWriter(strWriter, c, CSVWriter.NO_QUOTE_CHARACTER);
        
        String [] headerRow = getHeaderRow();
        LOG.debug("Header row for TXT type:" + headerRow);
        csvWriter.writeNext(headerRow);

        LOG.debug("Writing data in TXT with seperator as " + escapeCharString.charAt(0) + 
                " and quote char as  " + CSVWriter.DEFAULT_QUOTE_CHARACTER);

        for (AuditEvent event : getAuditEvents()) {
            csvWriter.writeNext(getAuditRow(event));
        }
        // The writer must be flushed before the buffer is read, or trailing rows may be lost.
        csvWriter.flush();
        csvWriter.close();
        LOG.debug("Done writing TXT export related audit data...");
        return strWriter.getBuffer().toString();
    }

    public void setEscapeCharString(String escapeCharString)
    {
        this.escapeCharString = escapeCharString;
        // "TAB" is taken as a name for the tab character; any other value is stored unchanged,
        // including null.
        if(this.escapeCharString != null && this.escapeCharString.equals("TAB"))
        {
        	this.escapeCharString = "\t";
        }
    }

    /**
     * The escape char is used with TXT type to seperate columns.
     */
    public String getEscapeCharString()
    {
        return escapeCharString;
    }

    /**
     * Exports audit data as per requested in HttpServletResponse into TXT format.
     * 
     * @param req The HttpServletRequest containing audit related filters and preferences
     * @param resp The HttpServletResponse for which audit data needs to be exported.
     */
    @Override
    public void export(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        LOG.trace("Starting export of audit data for type TXT.");
        String csvData = getWritedata();
        // Headers are set only after all data is built, so a failure while building leaves the
        // response untouched.
        setHeaders(resp);
        PrintWriter pw = resp.getWriter();
        // println appends a line separator after the data, which already ends in a line break.
        pw.println(csvData);
        LOG.trace("Done export of audit data for type TXT.");
        pw.flush();
        pw.close();
    }
}
