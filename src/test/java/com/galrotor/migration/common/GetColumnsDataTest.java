/*
 * Creates a source table and a target table in the platform database and copies one row with
 * GetColumnsData.copyTable over two separate connections. It then reads the target back as strings
 * to check that nothing was rounded or cut. Both tables are dropped in finally.
 */
package com.galrotor.migration.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * The table copy of the developers' check GetColumnsData, between two tables of the platform
 * database.
 */
public class GetColumnsDataTest {

    @Test
    public void copiesBigintDecimalAndDateIntoDatetimeWhole() throws Exception {
        Properties jdbc = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        String url = jdbc.getProperty("uasm.data_source");
        String db = url.substring(url.lastIndexOf('/') + 1);
        try (Connection src = DriverManager.getConnection(url, jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             Connection dst = DriverManager.getConnection(url, jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             Statement st = src.createStatement()) {
            try {
                st.execute("CREATE TABLE GCD_SRC (ID BIGINT, AMT DECIMAL(30,4), D DATE)");
                st.execute("CREATE TABLE GCD_DST (ID BIGINT, AMT DECIMAL(30,4), D DATETIME)");
                // 1099511627776 is 2^40, well past the int range. The decimal has 20 integer
                // digits, which is beyond the long range and beyond the 15 to 17 significant
                // digits a double keeps, so a pass through long or double would change it.
                st.execute("INSERT INTO GCD_SRC VALUES (1099511627776, 12345678901234567890.1234, '2024-05-06')");

                assertTrue(GetColumnsData.copyTable(src, db, null, "GCD_SRC", dst, db, null, "GCD_DST"));

                try (ResultSet rs = st.executeQuery("SELECT ID, AMT, D FROM GCD_DST")) {
                    assertTrue(rs.next());
                    assertEquals("1099511627776", rs.getString(1));
                    assertEquals("12345678901234567890.1234", rs.getString(2));
                    // The DATE value lands in a DATETIME column, so it must arrive with a midnight
                    // time and the same day.
                    assertEquals("2024-05-06 00:00:00", rs.getString(3));
                }
            } finally {
                st.execute("DROP TABLE IF EXISTS GCD_SRC, GCD_DST");
            }
        }
    }
}
