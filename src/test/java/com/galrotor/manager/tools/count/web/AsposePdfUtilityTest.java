/*
 * Builds a user count report PDF with AsposePdfUtility.createPDFDocument from a JSON array of
 * days, then reads its text back with PDFBox. Each day holds a dt date and arrays under p, c, d, i
 * and j, whose items have an f name and a count given as a string. The test puts two
 * Unique_Platform_Users counts under p on the first day and one Unique_Marketing_Audiences count
 * under c on the second, and asks for the products Platform and Campaign.
 */
package com.galrotor.manager.tools.count.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.tools.count.datamodel.ProductDetails;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.json.JSONArray;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * The user-count report as PDF: one column per day, one row per product, the counts of a product
 * on a day summed, 0 where a product has no count that day.
 */
public class AsposePdfUtilityTest {

    @Test
    public void reportHoldsTheSummedCountsPerDay() throws Exception {
        JSONArray report = new JSONArray("["
                + "{\"dtl\":{\"dt\":\"01/03/2026\",\"p\":[{\"f\":\"Unique_Platform_Users\",\"count\":\"1234\"},"
                + "{\"f\":\"Unique_Platform_Users\",\"count\":\"4321\"}],\"c\":[],\"d\":[],\"i\":[],\"j\":[]}},"
                + "{\"dtl\":{\"dt\":\"02/03/2026\",\"p\":[],\"c\":[{\"f\":\"Unique_Marketing_Audiences\",\"count\":\"777\"}],"
                + "\"d\":[],\"i\":[],\"j\":[]}}]");
        File pdf = File.createTempFile("countreport", ".pdf");
        pdf.deleteOnExit();
        // createPDFDocument writes to the given path and returns a stream of the file;
        // try-with-resources closes the stream and the loaded document.
        try (FileInputStream in = AsposePdfUtility.createPDFDocument(report, pdf.getPath(), Locale.US,
                Arrays.asList(ProductDetails.PRODUCTS.PLATFORM.getName(), ProductDetails.PRODUCTS.CAMPAIGN.getName()));
                PDDocument document = PDDocument.load(in)) {
            // Two days and two products fill at least two pages.
            assertTrue(document.getNumberOfPages() >= 2);
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("Platform"));
            assertTrue(text, text.contains("Campaign"));
            // 1234 + 4321 = 5555: the two counts of the first day appear as a single number.
            assertTrue(text, text.contains("5555"));
            assertTrue(text, text.contains("777"));
            // Neither raw count is printed on its own; only 1234 is looked for.
            assertFalse("counts of a day not summed", text.contains("1234"));
        }
    }
}
