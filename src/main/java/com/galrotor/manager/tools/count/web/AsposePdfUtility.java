/*
 * Builds a landscape PDF report of per-date product counts with Aspose.Pdf. It makes an intro page
 * with localized headings and the current time, then tables whose first row lists dates and whose
 * later rows give each product's count on those dates. When the class loads, one license file is
 * applied to several Aspose libraries. createPDFDocument groups the JSON entries by date through
 * ProductAudit and hands the result to setHeaderColumnToTable, which fills tables of at most 15
 * dates and recurses for the rest. The static locale field is set per call and read by the
 * helpers, and page 2 must exist before any table is built.
 */
package com.galrotor.manager.tools.count.web;

import com.aspose.pdf.BorderInfo;
import com.aspose.pdf.Cell;
import com.aspose.pdf.Color;
import com.aspose.pdf.Document;
import com.aspose.pdf.HtmlFragment;
import com.aspose.pdf.MarginInfo;
import com.aspose.pdf.Page;
import com.aspose.pdf.PageInfo;
import com.aspose.pdf.Paragraphs;
import com.aspose.pdf.Row;
import com.aspose.pdf.Table;
import com.aspose.words.License;
import com.galrotor.manager.configuration.BootstrapConfiguration;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class AsposePdfUtility {
	
	
	private static Logger LOG = Logger.getLogger(AsposePdfUtility.class.getName());

	/**
	 * Set by every createPDFDocument call and read by setHeaderColumnToTable and
	 * setDataRowToTable, so the helpers format dates with the most recently passed locale.
	 */
	public static Locale locale = null;

	static {
		// Runs once when the class loads; any Throwable, such as a missing license file, is logged
		// and the class still loads.
		try {
			
			String ASPOSE_TOTAL_JAVA_LIC=BootstrapConfiguration.getInstance().getPlatformHome()+File.separator+"conf"+File.separator+"Aspose.Total.Java.lic";
			License lic_words = new License();
			com.aspose.pdf.License new_lic_pdf = new com.aspose.pdf.License();
			com.aspose.cells.License lic_cells = new com.aspose.cells.License();
			com.aspose.pdf.kit.License lic_pdf_kit = new com.aspose.pdf.kit.License();
			com.aspose.slides.License lic_slides = new com.aspose.slides.License();

			lic_words.setLicense(ASPOSE_TOTAL_JAVA_LIC);
			new_lic_pdf.setLicense(ASPOSE_TOTAL_JAVA_LIC);
			// The cells, pdf kit and slides licenses are read from streams, while the words and
			// pdf licenses take the file path.
			lic_cells.setLicense(new FileInputStream(ASPOSE_TOTAL_JAVA_LIC));
			lic_pdf_kit.setLicense(new FileInputStream(ASPOSE_TOTAL_JAVA_LIC));
			lic_slides.setLicense(new FileInputStream(ASPOSE_TOTAL_JAVA_LIC));
		} catch (Throwable e) {
			LOG.error(e);
		}
	}

	/**
	 * Each report element must hold a "dtl" object, otherwise a JSONException propagates. The
	 * result is a stream on fileName, or null if an IOException happens before that stream is
	 * opened.
	 */
	public static FileInputStream createPDFDocument(JSONArray report,String fileName,Locale passlocale,
			List<String> reportHeaders) throws ParseException, JSONException{
		FileInputStream fileInputStream = null;
		locale=passlocale;
		Document document = new Document();
		// The intro page becomes page 1, and the extra page added next becomes page 2, which
		// getformatedTable always places its tables on.
		addIntroPage(document,locale);
		setPageInfo(document);
		document.getPages().add();
		Table table = getformatedTable(document);	
		// A TreeMap keeps the dates ascending, so the date columns come out in chronological
		// order.
		Map<Date,List<ProductAudit>> dateProductAuditMap=new TreeMap<Date, List<ProductAudit>>();
		for (int i = 0; i < report.length(); i++) {
			JSONObject jsonObject =  report.getJSONObject(i).getJSONObject("dtl");
			ProductAudit.fromJsonTodate(jsonObject,dateProductAuditMap);
		}			
		setHeaderColumnToTable(table,reportHeaders,dateProductAuditMap,document);
		try {
			
			final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			document.convert(new ByteArrayOutputStream(), 5, 0);
			
			
			
			// The PDF is rendered into memory first, and its bytes are then written to fileName.
			document.save(outStream);
		    byte[] docBytes = outStream.toByteArray();
		    File f = new File(fileName);
		    FileOutputStream fos = new FileOutputStream(f);
		    fileInputStream = new FileInputStream(f);
		    fos.write(docBytes);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return fileInputStream;
	}

	/**
	 * The first row holds a label spanning two columns, followed by up to 15 date cells. Each
	 * product row holds its name spanning two columns, followed by one count per date. For
	 * example, 40 dates produce three tables of 15, 15 and 10 dates.
	 */
	private static void setHeaderColumnToTable(Table table,List<String> reportHeaders,Map<Date,List<ProductAudit>> dateProductAuditMap,Document document)throws JSONException, ParseException {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,locale);
		Set<Date> keySet = dateProductAuditMap.keySet();
		String header_column = I18nUtility.format("count.label.header_column",
				"resourcebundles/com/galrotor/manager/tools/count/count", locale);
		Row dataRow1 = table.getRows().add();
		Cell headerCell = dataRow1.getCells().add(header_column);
		headerCell.setBackgroundColor(Color.getBurlyWood());
		headerCell.setColSpan(2);
		// The copy tracks dates not yet placed in a table; the header loop removes each date it
		// prints.
		Map<Date,List<ProductAudit>> dateProductAuditMapCopy=new TreeMap<Date,List<ProductAudit>>(dateProductAuditMap);
		int count=0;
		for (Date date : keySet) {
			Cell dateCell = dataRow1.getCells().add(df.format(date));
			dateCell.setBackgroundColor(Color.getAzure());
			dateProductAuditMapCopy.remove(date);
			if(++count>=15){
				break;
			}
		}
		for (String columnName : reportHeaders) {
			Row dataRowProduct = table.getRows().add();
			Cell productCell = dataRowProduct.getCells().add(getProductName(columnName));
			productCell.setBackgroundColor(Color.getCadetBlue());
			productCell.setColSpan(2);
			int count1=0;
			// This loop walks the same ascending key set and stops at the same count of 15, so the
			// count cells line up under the date cells above.
			for (Date date : keySet) {
				List<ProductAudit> list = dateProductAuditMap.get(date);
				boolean isFound=false;
				// Each matching audit adds its own cell. A date with no audit for this product
				// gets a single "0" cell.
				for (ProductAudit productAudit : list) {
					if(productAudit.getFeatureName().equals(columnName)) {
					dataRowProduct.getCells().add(""+productAudit.getCount());
							isFound=true;
					}
				}
				if(!isFound) {
					dataRowProduct.getCells().add("0");
				}
				count1++;
				// Removal runs once per product row, but repeats are harmless; the header loop
				// above already removed these dates.
				dateProductAuditMapCopy.remove(date,list);
				if(count1>=15){
					break;
				}
			}
		}
		// Dates beyond the first 15 go into a further table
		if(!dateProductAuditMapCopy.isEmpty()){
			// Each recursive call adds a new table to page 2 and receives only the remaining
			// dates. The recursion ends once a call's map holds 15 dates or fewer.
			setHeaderColumnToTable(getformatedTable(document),reportHeaders,dateProductAuditMapCopy,document);
		}
		
	}

	/**
	 * A name such as "Deliver_Email_Now" becomes "Deliver Email Now". The four known products map
	 * to fixed English labels, and any other name yields null.
	 */
	private static String getProductName(String columnName) {
		String productName = null;
		if(columnName.startsWith("Deliver_")){
			productName=columnName.replaceAll("_", " ");
		}else {
		if(columnName.equals(ProductDetails.PRODUCTS.CAMPAIGN.getName())){
			productName = "Campaign";
		} 
		if(columnName.equals(ProductDetails.PRODUCTS.PLATFORM.getName())){
			productName = "Platform";
		} 
		if(columnName.equals(ProductDetails.PRODUCTS.JOURNEY.getName())){
			productName = "Journey";
		} 
		if(columnName.equals(ProductDetails.PRODUCTS.INTERACT.getName())){
			productName = "Interact";
		}	
		}
		return productName;
	}

	private static void addIntroPage(Document document,Locale locale) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_hh:mm_aa");
		// The timestamp uses the locale's short date and short time style, and the cast requires
		// the returned format to be a SimpleDateFormat.
		sdf = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,locale);
		String date = sdf.format(new java.sql.Date(Calendar.getInstance()
				.getTimeInMillis()))
				+ "";

		document.getPages().add();
		// Aspose page indexes start at 1, so on a new document this is the page just added.
		final Paragraphs paragraphs = document.getPages().get_Item(1).getParagraphs();
		String header1 = I18nUtility.format("count.label.report_h1",
				"resourcebundles/com/galrotor/manager/tools/count/count", locale);
		String header2 = I18nUtility.format("count.label.report_h2",
				"resourcebundles/com/galrotor/manager/tools/count/count", locale);
		// The centered block holds a fixed title, the first localized heading, the timestamp and
		// the second heading.
		final HtmlFragment titel = new HtmlFragment("<body>\r\n"
				+ "<h1 style=\"text-align:center;\">Unica</h1>\r\n"
				+ "<p style=\"text-align:center;\">"+header1+"</p>\r\n"
				+ "<p style=\"text-align:center;\">"+date+"</p>\r\n"
				+ "<p style=\"text-align:center;\">"+header2+"</p>");

		final MarginInfo Margin = new MarginInfo();
		Margin.setLeft(60);
		Margin.setBottom(200);
		Margin.setTop(150);
		Margin.setRight(60);
		titel.setMargin(Margin);

		paragraphs.add(titel);
	}

	/**
	 * Builds one row per date: a date cell, then one count per report header, with "0" where that
	 * date has no matching audit. It groups the JSON the same way createPDFDocument does.
	 */
	private static void setDataRowToTable(Table table,JSONArray report,List<String> reportHeaders) throws JSONException, ParseException{

		Map<Date,List<ProductAudit>> dateProductAuditMap=new TreeMap<Date, List<ProductAudit>>();
		for (int i = 0; i < report.length(); i++) {
			JSONObject jsonObject =  report.getJSONObject(i).getJSONObject("dtl");
			ProductAudit.fromJsonTodate(jsonObject,dateProductAuditMap);
		}	

		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT,locale);
		Set<Date> keySet = dateProductAuditMap.keySet();
		for (Date date : keySet) {
			Row dataRow = table.getRows().add();

			dataRow.getCells().add(df.format(date));
			List<ProductAudit> list = dateProductAuditMap.get(date);
			for (String columnName : reportHeaders) {
				boolean isFound=false;
				for (ProductAudit productAudit : list) {
					if(productAudit.getFeatureName().equals(columnName)) {
					dataRow.getCells().add(""+productAudit.getCount());
							isFound=true;
					}
				}
				if(!isFound) {
					dataRow.getCells().add("0");
				}
			}
		}

	}

	/**
	 * The header row starts with "Date" and then holds one display name per header. A header that
	 * is neither a "Deliver_" name nor a known product adds no cell, so the row can be shorter
	 * than reportHeaders.
	 */
	private static void setHeaderRowToTable(Table table,List<String> reportHeaders) {

		Row headerRow = table.getRows().add();
		Cell dateCell = headerRow.getCells().add("Date");	  
		dateCell.setColSpan(1);
		dateCell.setWordWrapped(true);
		dateCell.getVerticalAlignment();
		dateCell.setBackgroundColor(Color.getLightBlue());

		
		
		List<String> reportHeadersPDF=new ArrayList<String>();
		for (String reportHeader : reportHeaders) {
			if(reportHeader.startsWith("Deliver_")){
				reportHeadersPDF.add(reportHeader.replaceAll("_", " "));
			}else {
			if(reportHeader.equals(ProductDetails.PRODUCTS.CAMPAIGN.getName())){
				reportHeadersPDF.add("Campaign");
			} 
			if(reportHeader.equals(ProductDetails.PRODUCTS.PLATFORM.getName())){
				reportHeadersPDF.add("Platform");
			} 
			if(reportHeader.equals(ProductDetails.PRODUCTS.JOURNEY.getName())){
				reportHeadersPDF.add("Journey");
			} 
			if(reportHeader.equals(ProductDetails.PRODUCTS.INTERACT.getName())){
				reportHeadersPDF.add("Interact");
			}	
			}
		}
		
		for (String headerName : reportHeadersPDF) {
			Cell dateCell1 = headerRow.getCells().add(headerName);	  
			dateCell1.setColSpan(1);
			dateCell1.setWordWrapped(true);
			dateCell1.getVerticalAlignment();
			dateCell1.setBackgroundColor(Color.getLightBlue());
		}
		
		
	}

	/**
	 * Every table built here is attached to page 2, so the document must already have at least two
	 * pages. That page is also set to landscape with its own margins.
	 */
	private static Table getformatedTable(Document document) {
		Table table = new Table();
		table.setBorder(new BorderInfo(15, 1f));
		table.setDefaultCellBorder(new BorderInfo(15, 0.1f));
		// These two widths apply to the first two columns, which the product label spans.
		table.setColumnWidths("45 45");

		MarginInfo margin = new MarginInfo();
		margin.setTop(2);
		margin.setLeft(2);
		margin.setRight(2);
		margin.setBottom(2);
		table.setDefaultCellPadding(margin);  

		// Repeating the first row reprints the date header on each page the table flows onto.
		table.setRepeatingRowsCount(1);
		table.setInNewPage(true);


		Page page = document.getPages().get_Item(2);
		page.getPageInfo().setLandscape(true);

		MarginInfo info = new MarginInfo();
		info.setLeft(40);
		info.setRight(20);
		table.setAlignment(4);
		info.setTop(50);
		info.setBottom(20);
		page.getPageInfo().setMargin(info);
		page.getParagraphs().add(table);
		return table;
	}

	/**
	 * Sets document-wide page defaults: landscape orientation, the top, bottom and left margins,
	 * and a centered viewer window fitted to the page.
	 */
	private static void setPageInfo(Document document) {
		PageInfo pageInfo = document.getPageInfo();

		MarginInfo marginInfo = pageInfo.getMargin();

		document.setCenterWindow(true);
		document.setFitWindow(true);

		marginInfo.setTop(72);
		marginInfo.setBottom(72);
		marginInfo.setLeft(80);

		pageInfo.setLandscape(true);

	}

}
