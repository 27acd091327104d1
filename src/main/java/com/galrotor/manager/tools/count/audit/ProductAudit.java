/*
 * Holds one feature's count audit for a partition (a running count plus max and min values with
 * their timestamps) and converts it to and from a JSONObject with short keys. toJson and fromJson
 * must agree on both the keys and the shared date pattern, so a change to one needs the same
 * change in the other. A missing timestamp is written as an empty string, and fromJson reads an
 * empty string back as null, so null timestamps survive a round trip.
 */
package com.galrotor.manager.tools.count.audit;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * A class to store count audit of a product feature
  */
class ProductAudit {
    private String featureName;
    private String partition;
    /**
     * max starts at 0 and min at -1, and toJson writes these defaults as they are when no setter
     * has changed them.
     */
    private long max = 0;
    private java.sql.Timestamp maxTimestamp;
    private long min = -1;
    private java.sql.Timestamp minTimestamp;
    private long count;

    public ProductAudit(String featureName, String partition) {
        this.featureName = featureName;
        this.partition = partition;
    }
    
    public ProductAudit(String featureName, long count, String partition) {
        this.featureName = featureName;
        this.count=count;
        this.partition = partition;
    }

    public String getFeatureName() {
        return featureName;
    }

    public Timestamp getMaxTimestamp() {
        return maxTimestamp;
    }

    public void setMaxTimestamp(Timestamp maxTimestamp) {
        this.maxTimestamp = maxTimestamp;
    }

    public Timestamp getMinTimestamp() {
        return minTimestamp;
    }

    public void setMinTimestamp(Timestamp minTimestamp) {
        this.minTimestamp = minTimestamp;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getPartition() {
        return partition;
    }

    public void setPartition(String partition) {
        this.partition = partition;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }


    /**
     * convert this object to JSONObject
     * @return
     * @throws JSONException
     */
    public JSONObject toJson() throws JSONException {
        // The pattern keeps only whole seconds on a 12-hour clock with an AM/PM marker, so
        // milliseconds are lost across toJson then fromJson. The marker text follows the default
        // locale.
        DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("p", partition);
        jsonObject.put("f", featureName);
        jsonObject.put("mx", max);
        jsonObject.put("count", count);
        jsonObject.put("mxt", maxTimestamp != null ? dateFormatter.format(maxTimestamp) : "");
        jsonObject.put("mn", min);
        jsonObject.put("mnt", minTimestamp != null ? dateFormatter.format(minTimestamp) : "");
        return jsonObject;

    }

    /**
     * Create ProductAudit instance from JSONObject
     * @param jsonObject
     * @return
     * @throws JSONException
     * @throws ParseException
     */
    public static ProductAudit fromJson(JSONObject jsonObject) throws JSONException, ParseException {
        if (jsonObject != null) {
            DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa");
            // Builds the audit from "f", "count" and "p". The count text must parse as a long, or
            // Long.parseLong throws NumberFormatException.
            ProductAudit audit = new ProductAudit(jsonObject.getString("f"), Long.parseLong( jsonObject.getString("count")), jsonObject.getString("p"));
            if (jsonObject.containsKey("mx")) {
                audit.setMax(jsonObject.getLong("mx"));
                // An empty "mxt" is skipped and maxTimestamp stays null; for example,
                // {"mx":10,"mxt":""} gives max 10 with no timestamp.
                if (jsonObject.containsKey("mxt") && !jsonObject.getString("mxt").equalsIgnoreCase("")) {
                    audit.setMaxTimestamp(new Timestamp(dateFormatter.parse(jsonObject.getString("mxt")).getTime()));
                }
            }
            // Without "mn", min keeps its field default of -1.
            if (jsonObject.containsKey("mn")) {
                audit.setMin(jsonObject.getLong("mn"));
                if (jsonObject.containsKey("mnt") && !jsonObject.getString("mnt").equalsIgnoreCase("")) {
                    audit.setMinTimestamp(new Timestamp(dateFormatter.parse(jsonObject.getString("mnt")).getTime()));
                }
            }
            // When the key is present, count is read again as a long here and replaces the value
            // set by the constructor.
            if (jsonObject.containsKey("count")) {
                audit.setCount(jsonObject.getLong("count"));
            }
            return audit;
        } else {
            // A null input yields null rather than an exception.
            return null;
        }
    }
}
