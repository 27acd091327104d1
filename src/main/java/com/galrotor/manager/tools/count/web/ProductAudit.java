/*
 * Holds one product feature's usage figures (count, max and min with their timestamps, and a
 * partition). It converts them to and from compact JSON keyed "f", "p", "count", "mx", "mxt", "mn"
 * and "mnt", with timestamps in the form "dd/MM/yyyy hh.mm.ss aa". fromJsonTodate turns one day's
 * record, a "dt" date plus the arrays "p", "c", "d", "i" and "j", into a list of entries stored
 * under that date in a caller-supplied map, which AsposePdfUtility then lays out. Entries in the
 * "p", "c", "i" and "j" arrays merge into one audit per array. Each "d" element stays separate,
 * except "Deliver_Push_Kumulos" elements, which are summed.
 */
package com.galrotor.manager.tools.count.web;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ProductAudit {
	
	
	private String featureName;	
	private String partition;
	/**
	 * The defaults of 0 for max and -1 for min remain whenever the parsed JSON has no "mx" or
	 * "mn".
	 */
	private long max=0;
	private Timestamp maxTimestamp;
	private long min=-1;
	private Timestamp minTimestamp;
	private long count;
	
	
	public ProductAudit(String featureName, String partition){
		this.featureName=featureName;
		this.partition=partition;
	}
	
	public ProductAudit(String featureName, long count, String partition){
		this.featureName=featureName;
		this.count=count;
		this.partition=partition;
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
	 * Null timestamps are written as empty strings, which the parsers treat as absent; the hh and
	 * aa pattern writes 12-hour times with an AM/PM marker, so 13:05:09 appears as 01.05.09.
	 */
	public JSONObject toJson() throws JSONException{
		DateFormat dateFormatter =
			      new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("p", partition);
		jsonObject.put("f", featureName);
		jsonObject.put("mx", max);
		jsonObject.put("count", count);
		jsonObject.put("mxt", maxTimestamp!=null?dateFormatter.format(maxTimestamp): "");
		jsonObject.put("mn", min);
		jsonObject.put("mnt", minTimestamp!=null?dateFormatter.format(minTimestamp): "");
		return jsonObject;
	}
	
	/**
	 * Returns null for null input. The partition is always "MASTER" rather than the value under
	 * "p"; max, min and their timestamps are set only when their keys are present.
	 */
	public static ProductAudit fromJson(JSONObject jsonObject) throws JSONException, ParseException{
        Map<String  ,String> partitionMap = new HashMap<>();
		if(jsonObject!=null){
			jsonObject.get("p");
			DateFormat dateFormatter =
				      new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa");
			// "count" goes through Long.parseLong, so a non-numeric value throws
			// NumberFormatException.
			ProductAudit audit = new ProductAudit(jsonObject.getString("f"),Long.parseLong(jsonObject.getString("count")),"MASTER");
			if(jsonObject.containsKey("mx")){
				audit.setMax(jsonObject.getLong("mx"));
				if(jsonObject.containsKey("mxt") && !jsonObject.getString("mxt").equalsIgnoreCase("")){
				audit.setMaxTimestamp(new Timestamp(dateFormatter.parse(jsonObject.getString("mxt")).getTime()));
				}
			}	
			if(jsonObject.containsKey("mn")){
			audit.setMin(jsonObject.getLong("mn"));
			if(jsonObject.containsKey("mnt") && !jsonObject.getString("mnt").equalsIgnoreCase("")){
			audit.setMinTimestamp(new Timestamp(dateFormatter.parse(jsonObject.getString("mnt")).getTime()));
			}
		}
		if(jsonObject.containsKey("count")){
		audit.setCount(jsonObject.getLong("count"));
		}
		return audit;
	}
	return null;
	}
	
	/**
	 * Records without "dt" are ignored, and "dt" is parsed as dd/MM/yyyy. Each of "p", "c", "d",
	 * "i" and "j" is cast and checked with isEmpty, so all five must be present. The list order is
	 * platform, campaign, non-Kumulos deliver entries, the Kumulos sum, interact, then journey.
	 */
	public static void fromJsonTodate(JSONObject jsonObject,Map<Date,List<ProductAudit>> dateProductAuditMap) throws JSONException, ParseException{
		if(!jsonObject.containsKey("dt")){
			return ;
		}
		Date date = new SimpleDateFormat("dd/MM/yyyy").parse(jsonObject.get("dt").toString());
		List<ProductAudit> productList=new ArrayList<>();
		List<ProductAudit> kumulosList=new ArrayList<>();
		if (jsonObject != null) {
			JSONArray platform = (JSONArray) jsonObject.get("p");
			if (!platform.isEmpty()) {
				ProductAudit pd = getProductAuditDetail(platform);
				productList.add(pd);
			}
			
			JSONArray campaign = (JSONArray) jsonObject.get("c");
			if (!campaign.isEmpty()) {
				ProductAudit pd = getProductAuditDetail(campaign);
				productList.add(pd);
			}

			JSONArray deliver = (JSONArray) jsonObject.get("d");
			if (!deliver.isEmpty()) {
					for (int i = 0; i < deliver.length(); i++) {
						ProductAudit pd = ProductAudit.getProductAuditDetailMultipleFeature((JSONObject)deliver.get(i));
						if(pd.getFeatureName().equals("Deliver_Push_Kumulos")) {
							kumulosList.add(pd);
						}else {
							productList.add(pd);
						}
					}
					// All Kumulos push entries are summed into a single one
					ProductAudit paK=null;
					for (ProductAudit kumulosProduct : kumulosList) {
						if(paK==null) {
							// The merged entry keeps the first entry's partition; counts 3 and 4
							// give a single entry with count 7.
							paK=new ProductAudit("Deliver_Push_Kumulos", kumulosProduct.getCount(),kumulosProduct.getPartition());
						}else {
							paK.setCount(kumulosProduct.getCount() + paK.getCount());
						}
					}
					if(paK!=null) {
						productList.add(paK);	
					}
			}

			JSONArray interact = (JSONArray) jsonObject.get("i");
			if (!interact.isEmpty()) {
				ProductAudit pd = getProductAuditDetail(interact);
				productList.add(pd);
			}

			JSONArray journy = (JSONArray) jsonObject.get("j");
			if (!journy.isEmpty()) {
				ProductAudit pd = getProductAuditDetail(journy);
				productList.add(pd);
			}
		}
		// An existing list for the same date is replaced, not extended.
		dateProductAuditMap.put(date, productList);
		
	}

	/**
	 * Merges all elements of one array into a single audit. The first element supplies the feature
	 * name and the starting count (from "count", else "mx"), and each later element adds its
	 * "count", so counts 2, 5 and 3 give 10. Max, min and their timestamps are overwritten by
	 * every element that carries them, so the last one wins. An empty array returns null.
	 */
	private static ProductAudit getProductAuditDetail(JSONArray platform)
			throws NumberFormatException, JSONException,
			ParseException {
		ProductAudit audit = null;
		for (int i = 0; i < platform.length(); i++) {

			JSONObject jsonObject = (JSONObject) platform.get(i);
			DateFormat dateFormatter = new SimpleDateFormat(
					"dd/MM/yyyy hh.mm.ss aa");
			if (audit != null) {
				if(jsonObject.containsKey("count")){
					audit.setCount(jsonObject.getLong("count")+audit.getCount());
				}
			} else {
				if (jsonObject.containsKey("count")) {
					audit = new ProductAudit(jsonObject.getString("f"),
							Long.parseLong(jsonObject.getString("count")),"MASTER");
				} else {
					audit = new ProductAudit(jsonObject.getString("f"),
							Long.parseLong(jsonObject.getString("mx")),"MASTER");
				}

			}

			if (jsonObject.containsKey("mx")) {
				audit.setMax(jsonObject.getLong("mx"));
				if (jsonObject.containsKey("mxt")
						&& !jsonObject.getString("mxt").equalsIgnoreCase("")) {
					audit.setMaxTimestamp(new Timestamp(dateFormatter.parse(
							jsonObject.getString("mxt")).getTime()));
				}
			}
			if (jsonObject.containsKey("mn")) {
				audit.setMin(jsonObject.getLong("mn"));
				if (jsonObject.containsKey("mnt")
						&& !jsonObject.getString("mnt").equalsIgnoreCase("")) {
					audit.setMinTimestamp(new Timestamp(dateFormatter.parse(
							jsonObject.getString("mnt")).getTime()));
				}
			}
		}
		return audit;
	}
	
	/**
	 * Builds one audit from a single object, using "mx" as the count when "count" is absent; the
	 * final "count" read sets the same value again.
	 */
	private static ProductAudit getProductAuditDetailMultipleFeature(JSONObject jsonObject) throws NumberFormatException, JSONException, ParseException{
		ProductAudit audit=null;
		
		
		DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh.mm.ss aa");
		if (jsonObject.containsKey("count")) {
			audit = new ProductAudit(jsonObject.getString("f"),Long.parseLong(jsonObject.getString("count")),"MASTER");
		} else {
			audit = new ProductAudit(jsonObject.getString("f"),Long.parseLong(jsonObject.getString("mx")),"MASTER");
		}

		if (jsonObject.containsKey("mx")) {
			audit.setMax(jsonObject.getLong("mx"));
			if (jsonObject.containsKey("mxt") && !jsonObject.getString("mxt").equalsIgnoreCase("")) {
				audit.setMaxTimestamp(new Timestamp(dateFormatter.parse(jsonObject.getString("mxt")).getTime()));
			}
		}
		if (jsonObject.containsKey("mn")) {
			audit.setMin(jsonObject.getLong("mn"));
			if (jsonObject.containsKey("mnt") && !jsonObject.getString("mnt").equalsIgnoreCase("")) {
				audit.setMinTimestamp(new Timestamp(dateFormatter.parse(jsonObject.getString("mnt")).getTime()));
			}
		}
		if (jsonObject.containsKey("count")) {
			audit.setCount(jsonObject.getLong("count"));
		}
		return audit;
	}

}
