package com.galrotor.manager.tools.helper;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.tools.count.datamodel.USMCountAudit;
import com.galrotor.manager.utils.PasswordManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.json.JSONObject;

/**
 * Helpers of the count services: dates, streams, count audit records as JSON and the URL of this
 * platform.
 */
public class Utility {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /**
     * @return the given time with hours, minutes, seconds and milliseconds set to 0, or null for
     *         null
     */
    public static Date roundTimeToMidNight(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Number of whole days from the second date to the first, both taken at midnight: positive when
     * the first date is later, e.g. tomorrow against today gives 1.
     */
    public static long getDifferenceInDays(Date date, Date fromDate) {
        long diff = roundTimeToMidNight(date).getTime() - roundTimeToMidNight(fromDate).getTime();
        return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Reads the whole stream as UTF-8 text; the stream is not closed.
     */
    public static String readFromStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * @return the base URL of this platform as configured for its navigation
     */
    public static String getCurrentPlatformUrl() {
        return ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());
    }

    /**
     * One day's count audit as JSON: "id", "dt" (the day as dd/MM/yyyy) and, when the record holds
     * them, "dtl" with the decrypted details of that day (per product and partition).
     */
    public static JSONObject countAuditToJson(USMCountAudit audit) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", audit.getId());
        json.put("dt", audit.getDateAdded() == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(audit.getDateAdded()));
        if (audit.getEntDetails() != null) {
            json.put("dtl", new JSONObject(PasswordManager.getInstance().decrypt(audit.getEntDetails())));
        }
        return json;
    }
}
