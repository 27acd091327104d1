/*
 * Reads one BIGINT value from the platform database through Record and TableMeta and checks that
 * the field keeps its exact digits.
 */
package com.galrotor.migration.framework.canonical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/**
 * A record read from the platform database.
 */
public class RecordTest {

    @Test
    public void bigintAbove2To53KeepsItsDigits() throws Exception {
        Properties jdbc = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        try (Connection db = DriverManager.getConnection(jdbc.getProperty("uasm.data_source"), jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             ResultSet rs = db.createStatement().executeQuery("SELECT CAST(9007199254740993 AS SIGNED) AS ID")) {
            assertTrue(rs.next());
            Record record = new Record(rs, new TableMeta("KEYS", rs.getMetaData()));
            assertEquals("9007199254740993", record.getField("id"));
        }
    }
}
