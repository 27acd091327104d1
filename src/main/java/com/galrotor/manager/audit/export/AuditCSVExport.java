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
 * This class will handle the CSV export related functionality.
 * 
 */
public class AuditCSVExport extends AbstractAuditExport {

	private static final Logger LOG = Logger.getLogger(AuditCSVExport.class);

	// CSV related constant 
	private static String CSV_CONTENT_TYPE = "text/csv; name=";
	private static String CSV_CONTENT_DISPOSITION = "attachment; filename=";

	public AuditCSVExport() {
		super(ExportType.CSV, CSV_CONTENT_TYPE, CSV_CONTENT_DISPOSITION);
	}

	@Override
	public void export(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		LOG.trace("Starting export of audit data for type CSV.");
		// The whole CSV is built in memory before headers are set and the writer is opened, so a
		// failure while building rows happens before anything is written to the response.
		String csvData = getWritedata();
		setHeaders(resp);
		PrintWriter pw = resp.getWriter();
		pw.println(csvData);
		LOG.trace("Done export of audit data for type CSV.");
		pw.flush();
		pw.close();
	}

	/**
	 * Responsible to get data to get CSV exported and returns the data.
	 * @return
	 * @throws IOException
	 */
	private String getWritedata() throws IOException {
		LOG.trace("Entering getWritedata()...");
		StringWriter strWriter = new StringWriter();
		// Comma separator and double-quote quoting; CSVWriter quotes each field and doubles
		// embedded quotes.
		CSVWriter csvWriter = new CSVWriter(strWriter, ',', '"');
		// adding header for CSV file.
		String[] headerRow = getHeaderRow();
		LOG.debug("Header row for CSV type:" + headerRow);
		csvWriter.writeNext(escapeFormulaCells(headerRow));
		LOG.debug("Exporting CSV with seperator as , and quote char as  \"");
		// getAuditEvents must have been set beforehand; if it is null, the loop throws a
		// NullPointerException.
		for (AuditEvent event : getAuditEvents()) {
			csvWriter.writeNext(escapeFormulaCells(getAuditRow(event)));
		}
		csvWriter.flush();
		csvWriter.close();
		LOG.debug("Done writing CSV export related audit data...");
		return strWriter.getBuffer().toString();
	}

	/**
	 * Prefixes cells that spreadsheet applications would evaluate as formulas
	 * with a single quote so that they are shown as plain text.
	 * @param row
	 * @return
	 */
	private static String[] escapeFormulaCells(String[] row) {
		if (row == null) {
			return null;
		}
		// A new array is filled, so the caller's row array is never modified.
		String[] result = new String[row.length];
		for (int i = 0; i < row.length; i++) {
			String value = row[i];
			// A cell starting with =, +, -, @, tab or carriage return gets a leading apostrophe,
			// e.g. "-1 Legacy" becomes "'-1 Legacy". Null and empty cells pass through unchanged.
			if (value != null && value.length() > 0 && "=+-@\t\r".indexOf(value.charAt(0)) >= 0) {
				value = "'" + value;
			}
			result[i] = value;
		}
		return result;
	}
}
