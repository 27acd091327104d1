/*
 * Builds a PDF report of the inherited audit events and streams it to the servlet response. export
 * calls singleColumnExport, which opens a landscape page and draws the user and date header plus
 * the record count. It then prints one table row per event, whose single cell holds the multi-line
 * text built by getAuditRow and getPDFAuditRow, starting a new page with a fresh Table and header
 * whenever the table reports end of page. tabularExport lays the same events out in six
 * fixed-width columns, sizing each row with getRowHeight. Both paths read shared inherited state
 * (event list, date formats, column labels, exportColumnsMap) and set the response headers before
 * saving the document into the response output stream.
 */
package com.galrotor.manager.audit.export;

import com.pdfbox.customization.table.Table;
import com.pdfbox.customization.table.TableCell;
import com.pdfbox.customization.table.TableRow;
import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.awt.Color;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Audit export service class to export audit data in PDF.
 * 
 *
 */
public class AuditPDFExport extends AbstractAuditExport {

    private static final Logger LOG = Logger.getLogger(AuditPDFExport.class);
    
    /**
     * Number of columns in the tabular layout; it sizes both the column width array in
     * tabularExport and the row array in getAuditRow.
     */
    private static final int MAX_TABULAR_COLS = 6;
    
    /**
     * Page margin in points; the table width and top are both derived by subtracting it twice from
     * the page dimensions.
     */
    private static final int MARGIN = 15;
    /**
     * WIDTH and HEIGHT swap the usual A4 portrait dimensions in points, so every page is landscape
     * A4 (842 by 595).
     */
    private static final float WIDTH = 842.0F;
    private static final float HEIGHT = 595.0F;
    
    private static final int FONT_SIZE = 8;
    private static final int TABULAR_FONT_SIZE = 6;
    private static final int ROW_COL_HEIGHT = 15;
    /**
     * Two tabs placed between each label and its value in the single-column text.
     */
    private static final String WHITE_SPACE = "\t\t";
    
    private static String PDF_CONTENT_TYPE = "application/pdf; name=";
    private static String PDF_CONTENT_DISPOSITION = "attachment; filename=";
    /**
     * Constructs AuditPDFExport as required in content.
     */
    public AuditPDFExport() {
        super(ExportType.TXT, PDF_CONTENT_TYPE, PDF_CONTENT_DISPOSITION);
    }
    
    /**
     * Draws the logged-in user name at y = 570 and the current time at y = 560, both at x = 10, in
     * blue bold Courier. It is called for the first page and again for every page added on a page
     * break.
     */
    private void addHeaderToPageStream(PDPageContentStream pageContentStream) throws IOException {
        LOG.trace("Entering addHeaderToPageStream(" + pageContentStream + ")...");
        pageContentStream.beginText();
        pageContentStream.setFont(PDType1Font.COURIER_BOLD, FONT_SIZE - 1);
        pageContentStream.setNonStrokingColor(Color.blue);
        pageContentStream.moveTextPositionByAmount(MARGIN - 5, HEIGHT - 25);      
        String userLabel = I18nUtility.createMsg("Manager.Reportmgr.User", "resourcebundles/managerGui");     
        pageContentStream.drawString( " " + userLabel + " : " + BaseSecurityManager.getInstance().getAuthenticatedUserName());
        pageContentStream.endText();
        
        pageContentStream.beginText();
        pageContentStream.setFont(PDType1Font.COURIER_BOLD, FONT_SIZE);
        pageContentStream.moveTextPositionByAmount(MARGIN - 5, HEIGHT - 35);
        String dateLabel = I18nUtility.createMsg("auditReport.pdfDate", "resourcebundles/managerGui");
        // The inherited long date format is re-zoned to the logged-in user's time zone before each
        // use, so the printed time is in that zone.
        longDateFormat.setTimeZone(AuditUtil.getLoggedInUserTimeZone());
        pageContentStream.drawString( " " + dateLabel + " : " + longDateFormat.format(new Date()));
        pageContentStream.endText();
    }
    
    /**
     * Draws the event count at y = 550, just below the date line. It is only called for the first
     * page, so later pages carry no count.
     */
    private void addNumberOfRecordsInHeader(PDPageContentStream pageContentStream) throws IOException {
        LOG.trace("Entering addNumberOfRecordsInHeader(" + pageContentStream + ")...");
        pageContentStream.beginText();
        pageContentStream.setFont(PDType1Font.COURIER_BOLD, FONT_SIZE -1);
        pageContentStream.setNonStrokingColor(Color.blue);
        pageContentStream.moveTextPositionByAmount(MARGIN - 5, HEIGHT - 45);
        String countLabel = I18nUtility.createMsg("auditReport.pdfRecordCount", "resourcebundles/managerGui");
        // A null or empty event list prints 0 rather than failing.
        Long count = 0L;
        if(getAuditEvents() != null && !getAuditEvents().isEmpty()) {
            count = (long) getAuditEvents().size();
        }
        LOG.debug("Record count i.e. " + countLabel +" : " + count);
        pageContentStream.drawString( " " + countLabel + " : " + count);
        pageContentStream.endText();
    }

    /**
     * Exports audit data as per requested in HttpServletResponse into PDF format.
     * 
     * @param req The HttpServletRequest containing audit related filters and preferences
     * @param resp The HttpServletResponse for which audit data needs to be exported.
     */
    @Override
    public void export(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Always produces the single-column layout; the header row only sets the height of each
        // row.
        LOG.trace("Starting export of audit data for type PDF.");
        String[] headerRow = getHeaderRow();
        singleColumnExport(headerRow, resp);
        // Flushes anything still buffered, but only while the response is uncommitted.
        if (!resp.isCommitted()) {
        	resp.flushBuffer();
    	}
    }

    /**
     * Each event becomes one full-width cell, so the table is a stack of multi-line text blocks
     * rather than a grid.
     */
    private void singleColumnExport(String[] headerRow, HttpServletResponse resp) throws IOException {
        LOG.trace("Entering singleColumnExport(" + headerRow + "," + resp + ")...");
        PDDocument doc = new PDDocument();
        PDPage page = addNewPage(doc);
        PDRectangle pageFormat = new PDRectangle(WIDTH, HEIGHT);
        page.setMediaBox(pageFormat);
        PDPageContentStream pageContentStream = new PDPageContentStream(doc, page);
        addHeaderToPageStream(pageContentStream);
        addNumberOfRecordsInHeader(pageContentStream);
        // Replaces the blue fill colour left by the header text before the table is drawn.
        pageContentStream.setNonStrokingColor(Color.white);
        // With the constants, tableWidth = 842 - 30 = 812 and top = 595 - 30 = 565, so the table
        // starts at 525, below the header lines.
        float tableWidth = page.getMediaBox().getWidth() - 2* MARGIN;
        float top = page.getMediaBox().getHeight() - 2* MARGIN;
        int fontSize = FONT_SIZE;
        Table table = new Table(top - 40, page, pageContentStream);
        table.setMarginLeft(7);
        table.setMarginRight(7);
        table.setVertMargin(-45);
        LOG.trace("PDF table: " + table + " of width: " + tableWidth + " and top: " + top);
        TableRow tableRow = null;
        // Iterating the event list requires it to be non-null here, unlike the count in
        // addNumberOfRecordsInHeader.
        for (AuditEvent event : getAuditEvents()) {
            String[] auditRow = getAuditRow(event, false);
            LOG.debug("Audit row: " + auditRow);
            // Row height is fixed per header column, e.g. six headers give 6 * 15 = 90 points,
            // regardless of how many lines the cell text has.
            float rowHeight = ROW_COL_HEIGHT*headerRow.length;
            tableRow = new TableRow(rowHeight);
            TableCell cell = new TableCell(auditRow[0], tableWidth);
            cell.setFontSize(fontSize);
            cell.setCellFont(PDType1Font.HELVETICA);
            tableRow.addTableCell(cell);
            table.printRow(tableRow);
            // On a page break the current stream must be closed before a new one is opened. The
            // new page gets the same landscape box, and a new Table repeats the first table's
            // margins so the rows keep their position.
            if(table.isEndOfPage()) {
                pageContentStream.close();
                page = addNewPage(doc);
                page.setMediaBox(pageFormat);
                pageContentStream = new PDPageContentStream(doc, page);
                table = new Table(top - 40, page, pageContentStream);
                table.setVertMargin(-45);
                table.setMarginLeft(7);
                table.setMarginRight(7);
                addHeaderToPageStream(pageContentStream);
            }
        }
        // Closing the table and then the stream must happen before the document is saved, or the
        // last page's content would not be written.
        table.endTable(tableWidth);
        pageContentStream.close();
        // Response headers are set before the body is written, because saving into the output
        // stream can commit the response.
        setHeaders(resp);
        try{
            LOG.debug("Now exporting the PDF...");
            doc.save(resp.getOutputStream());
        }catch(IOException ve){
            // A failure while writing is logged and not rethrown; the document is still closed
            // afterwards.
            LOG.error("Exception wirting pdf", ve);
        }
        doc.close();
        LOG.debug("Done exporting the PDF of single column...");
    }

    /**
     * Grid layout: a gray header row, then one row per event with six cells, repeating the header
     * row at the top of each new page.
     */
    private void tabularExport(String[] headerRow, HttpServletResponse resp) throws IOException {
        PDDocument doc = new PDDocument();
        PDPage page = addNewPage(doc);
        PDRectangle pageFormat = new PDRectangle(WIDTH, HEIGHT);
        page.setMediaBox(pageFormat);
        PDPageContentStream pageContentStream = new PDPageContentStream(doc, page);
        addHeaderToPageStream(pageContentStream);
        pageContentStream.setNonStrokingColor(Color.black);
        // headerRow must have at most six entries, since each header takes the next slot of this
        // width array.
        int noOfCols = MAX_TABULAR_COLS;
        float[] headerRowWidth = new float[noOfCols];
               
        headerRowWidth[0] = 70;
        headerRowWidth[1] = 80; 
        float tableWidth = page.getMediaBox().getWidth() - 2* MARGIN;
        // the description column takes the width left over by the fixed columns
        headerRowWidth[2] = tableWidth - headerRowWidth[0] - headerRowWidth[1] - 60 - 75 - 60; 
        headerRowWidth[3] = 60;
        headerRowWidth[4] = 75;
        headerRowWidth[5] = 60;
        float top = page.getMediaBox().getHeight() - 2* MARGIN;
        int fontSize = TABULAR_FONT_SIZE;
        Table table = new Table(top - 40, page, pageContentStream);
        TableRow tableHeaderRow = new TableRow(ROW_COL_HEIGHT);
        tableHeaderRow.setHeaderRow(true);
        int i = 0;
        for(String header : headerRow) {
            TableCell cell = new TableCell(header, headerRowWidth[i++]);
            cell.setCellColor(Color.LIGHT_GRAY);
            cell.setFontSize(fontSize);
            cell.setCellFont(PDType1Font.HELVETICA);
            tableHeaderRow.addTableCell(cell);
        }
        table.printRow(tableHeaderRow);
        TableRow tableRow = null;
        for (AuditEvent event : getAuditEvents()) {
            String[] auditRow = getAuditRow(event, true);
            // Row height grows with the number of lines in the description cell; see getRowHeight.
            float rowHeight = getRowHeight(auditRow);
            tableRow = new TableRow(rowHeight);
            i = 0;
            for(String audit : auditRow) {
                float cellWidth = headerRowWidth[i++];
                TableCell cell = new TableCell(audit, cellWidth);
                cell.setCellFont(PDType1Font.HELVETICA);
                cell.setFontSize(fontSize);
                tableRow.addTableCell(cell);
            }
            table.printRow(tableRow);
            if(table.isEndOfPage()) {
                pageContentStream.close();
                page = addNewPage(doc);
                page.setMediaBox(pageFormat);
                pageContentStream = new PDPageContentStream(doc, page);
                table = new Table(top - 40, page, pageContentStream);
                // The header row object is reused, so each page repeats the same column headings
                // before the page header is drawn.
                table.printRow(tableHeaderRow);
                addHeaderToPageStream(pageContentStream);
            }
        }
        table.endTable(tableWidth);
        pageContentStream.close();
        setHeaders(resp);
        try{
            doc.save(resp.getOutputStream());
        }catch(IOException ve){
            LOG.error("Exception wirting pdf", ve);
        }
        doc.close();
    }
    

    /**
     * Returns audit row as per audit event as defined in content.
     * 
     * @param auditEvent The audit event for which line needs to be created
     * @return String[] representing part of PDF file for audit event
     */
    public String[] getAuditRow(AuditEvent auditEvent, boolean tabular) {
        // With tabular set, returns six cells: date, event, wrapped description, login, full name,
        // severity. Otherwise returns one cell holding the whole multi-line text from
        // getPDFAuditRow.
        LOG.trace("Entering getAuditRow(" + auditEvent + "," + tabular + ")...");
    	String[] auditRow = null;
    	if(tabular) {
    	    auditRow = new String[MAX_TABULAR_COLS];
    	    auditRow[0] = new String(dateFormat.format(auditEvent.getDate()));
    	    auditRow[1] = new String(auditEvent.getEvent());
            String description = AuditUtil.getEventDescription(auditEvent, Boolean.FALSE);
            // Newlines are inserted at offsets 95, 190, 380 and so on, doubling each time, and are
            // counted in the growing string. For a 250-character description, one goes in at 95
            // (length 251) and one at 190 (length 252), and 380 then stops the loop.
            if(description.length() > 95) {
                StringBuffer desc = null;
                int offset = 95;
                while(offset < description.length()) {
                    desc = new StringBuffer(description);
                    description = desc.insert(offset, "\n").toString();
                    offset = offset*2;
                }
            }
            LOG.debug("Fetch description is: " + description);
            auditRow[2] = new String(description);
            String userName = auditEvent.getUserName();
            // An empty or null login is shown as "N/A", and the user lookup below is skipped.
            if(StringUtils.isEmpty(userName)) {
                userName = "N/A";
            }
            auditRow[3] = new String(userName);
            // The event type is parsed as an integer and mapped to a severity key, which is then
            // localized. A non-numeric type throws NumberFormatException.
            String severity = I18nUtility.createMsg(AMConfigDB.getInstance().getSeverityLevel(Integer.valueOf(auditEvent.getType())), "resourcebundles/com/galrotor/manager/configuration/Affinium");
            try {
                String fullName = "N/A";
                // Full name rule: last name alone, else first name alone, and when both exist
                // "Last,First", e.g. "Smith,Anna". A user with neither, or no matching user, stays
                // "N/A".
                if(StringUtils.isNotEmpty(userName) && !"N/A".equals(userName)) {
                    User userByName = UserManager.getInstance().getUserByName(userName);
                    if(userByName != null) {
                        if(StringUtils.isNotEmpty(userByName.getLastName())) {
                            fullName = userByName.getLastName();
                        }
                        if(StringUtils.isNotEmpty(userByName.getFirstName())) {
                            fullName = userByName.getFirstName();
                        }
                        if(StringUtils.isNotEmpty(userByName.getLastName()) && StringUtils.isNotEmpty(userByName.getFirstName())) {
                            fullName = userByName.getLastName() + "," + userByName.getFirstName();
                        }
                    }
                }
                auditRow[4] = new String(fullName);
            } catch (DbAccessException e) {
                LOG.error("DBException getting user name information.", e);
            }
            auditRow[5] = new String(severity);
            LOG.debug("In tabular format audit row is: " + auditRow);
    	} else {
    	    auditRow = new String[1];
    	    auditRow[0] = getPDFAuditRow(auditEvent);
            LOG.debug("Without tabular format audit row is: " + auditRow);
    	}
        return auditRow;
    }

    /**
     * Creates audit row one by one.
     * 
     * @param auditEvent The audit event for which line needs to be created
     * @return String representing the lines of PDF file for audit event
     */
    private String getPDFAuditRow(AuditEvent auditEvent) {
        // Builds one labelled line per field, label and value separated by WHITE_SPACE and each
        // line ending in a newline. Six fixed lines come first, followed by optional lines chosen
        // by exportColumnsMap.
        LOG.trace("Entering getPDFAuditRow(" + auditEvent + ")...");
        String userName = auditEvent.getUserName();
        User userByName = null;
        if(StringUtils.isEmpty(userName)) {
            userName = "N/A";
        } else {
            try {
                // A failed lookup is logged and leaves userByName null, so full name and email
                // fall back to "N/A".
                userByName = UserManager.getInstance().getUserByName(userName);
            } catch (DbAccessException e) {
                LOG.error("Error getting user by name : " + userName, e);
            }
        }
        String fullName = "N/A";
        if(userByName != null) {
            if(StringUtils.isNotEmpty(userByName.getLastName())) {
                fullName = userByName.getLastName();
            }
            if(StringUtils.isNotEmpty(userByName.getFirstName())) {
                fullName = userByName.getFirstName();
            }
            if(StringUtils.isNotEmpty(userByName.getLastName()) && StringUtils.isNotEmpty(userByName.getFirstName())) {
                fullName = userByName.getLastName() + "," + userByName.getFirstName();
            }
        }
        String auditRow = "";
        auditRow += col_short_date + WHITE_SPACE + dateFormat.format(auditEvent.getDate()) + "\n";
        auditRow += col_event + WHITE_SPACE + I18nUtility.createMsg(auditEvent.getEvent(), null, "resourcebundles/com/galrotor/manager/configuration/Affinium") + "\n";
        // Only the description is passed through ApplyLimits, so only it gets the extra wrap
        // markers.
        auditRow += col_desc + WHITE_SPACE + ApplyLimits(AuditUtil.getEventDescription(auditEvent, Boolean.FALSE)) + "\n";
        auditRow += col_login + WHITE_SPACE + userName + "\n";
        auditRow += col_full_name + WHITE_SPACE + fullName + "\n";
        auditRow += col_severity + WHITE_SPACE + I18nUtility.createMsg(AMConfigDB.getInstance().getSeverityLevel(Integer.valueOf(auditEvent.getType())), "resourcebundles/com/galrotor/manager/configuration/Affinium") + "\n"; 
        // Extra lines follow the iteration order of exportColumnsMap. Keys are matched
        // case-insensitively against six known names, and any other key adds nothing.
        Iterator<String> columnKeys = exportColumnsMap.keySet().iterator();
        while(columnKeys.hasNext()) {
            String column = columnKeys.next();
            if(column.equalsIgnoreCase("request")) {
                auditRow += exportColumnsMap.get(column) + WHITE_SPACE + auditEvent.getRequest() + "\n";
            } else if(column.equalsIgnoreCase("browser")) {
                auditRow += exportColumnsMap.get(column) + WHITE_SPACE + auditEvent.getBrowser() + "\n";
            } else if(column.equalsIgnoreCase("hostName")) {
                auditRow += exportColumnsMap.get(column) + WHITE_SPACE + auditEvent.getHostName() + "\n";
            } else if(column.equalsIgnoreCase("longDate")) {
                // The long date is re-zoned to the logged-in user's zone before each use, as in
                // the page header.
                longDateFormat.setTimeZone(AuditUtil.getLoggedInUserTimeZone());
                auditRow += exportColumnsMap.get(column) + WHITE_SPACE + longDateFormat.format(auditEvent.getDate()) + "\n";
            } else if(column.equalsIgnoreCase("userEmail")) {
                String mail = "N/A";
                // The email is printed only when a named user was actually found and has a
                // non-empty address; otherwise "N/A" is printed.
                if(StringUtils.isNotEmpty(userName) && !"N/A".equals(userName) && userByName != null) {
                    if(StringUtils.isNotEmpty(userByName.getEmail())) {
                        mail = userByName.getEmail();
                    }
                }
                auditRow += exportColumnsMap.get(column) + WHITE_SPACE + WHITE_SPACE + mail + "\n";
            } else if(column.equalsIgnoreCase("partition")) {
                Role role = null;
                try {
                    // A lookup failure is logged and treated like a missing role.
                    role = RoleManager.getInstance().getRole(auditEvent.getPartition());
                } catch (DbAccessException excp) {
                    LOG.error("DbAccessException while getting partition information.", excp);
                }
                if(role == null) {
                    // With no role, events whose severity key matches the legacy no-severity key
                    // show "-1" plus the localized legacy label, and all others show "N/A".
                    if("auditSev.sev5noSevLeg".equalsIgnoreCase(auditEvent.getSeverity())) {
                        auditRow += exportColumnsMap.get(column) + WHITE_SPACE + WHITE_SPACE + "-1 " + I18nUtility.createMsg("auditSev.legacy", null, "resourcebundles/com/galrotor/manager/configuration/Affinium") + "\n";
                    } else {
                        auditRow += exportColumnsMap.get(column) + WHITE_SPACE + WHITE_SPACE + "N/A" + "\n";
                    }
                } else {
                    auditRow += exportColumnsMap.get(column) + WHITE_SPACE + WHITE_SPACE + role.getDisplayName() + "\n";
                }
            }
        }
        LOG.debug("In getPDFAuditRow auditRow is: " + auditRow);
        return auditRow;
    }
    
    /**
     * To apply limit on audit row data.
     * 
     * @param eventDescription the audit event description.
     * @return the String after applying limits
     */
    private String ApplyLimits(String eventDescription) {
        LOG.debug("Entering ApplyLimits( " + eventDescription + ")...");
        // Inserts "\n /TX" at offsets 170, 340, 680 and so on, doubling each time, and each
        // insertion adds four characters. For a 400-character description, inserts land at 170
        // (length 404) and 340 (length 408), and 680 then ends the loop.
        if(eventDescription.length() > 170) {
            StringBuffer desc = null;
            int offset = 170;
            while(offset < eventDescription.length()) {
                desc = new StringBuffer(eventDescription);
                eventDescription = desc.insert(offset, "\n /TX").toString();
                offset = offset*2;
            }
        }
        LOG.debug("After applying limits Event description is: " + eventDescription);
        return eventDescription;
    }

    /**
     * Appends a default-sized page to the document; callers override its media box with the
     * landscape format.
     */
    private PDPage addNewPage(PDDocument doc) {
        PDPage page = new PDPage();
        doc.addPage(page);
        return page;
    }
   
    /**
     * Allows 20 points per line of the description cell, e.g. a description with two newlines
     * splits into 3 parts for 60 points. The row must have at least three entries.
     */
    private float getRowHeight(String[] row) {
        float height_single_row = 20;
        String desc = row[2];
        if(desc.contains("\n")) {
            String[] parts = desc.split("\n");
            height_single_row = height_single_row * parts.length;
        }
        return height_single_row;
    }
}
