/*
 * Builds the JSON form of a FlexNet feature by taking ProductDetails' JSON and adding the feature
 * id, name, version and vendor, plus this class's name under targetClass.
 */
package com.galrotor.manager.tools.count.flexnet.datamodel;

import com.galrotor.manager.tools.count.datamodel.ProductDetails;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class FlexNetFeatureDetails extends ProductDetails {
	
	private static Logger logger = Logger.getLogger(FlexNetFeatureDetails.class);
	
	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("featureId", getProductId());
			json.put("featureName", getName().getName());
			json.put("featureVersion", getFeatureVersion());
			json.put("vendor", getVendor());
			json.put("targetClass", FlexNetFeatureDetails.class.getName());
		} catch (JSONException e) { 
			// A failing put is only printed, and the partly filled object is still returned.
			e.printStackTrace();
		}
		
		return json;
	}

}
