/*
 * Converts one JSON feature object into a ProductDetails, setting a field only when its key is
 * present. The conversion returns null for features whose name resolves to ADD_ON. Missing expiry
 * fields are filled from each other, and special strings such as "uncounted", "permanent" and
 * "uncapped" become flags or sentinel values.
 */
package com.galrotor.manager.tools.count.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ProductDetailsHelper {
	public static ProductDetails fromJson(JSONObject feature) {

		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
		ProductDetails productDetails = new ProductDetails();
		try {
			if (feature.has("id")) {
				productDetails.setId(feature.getLong("id"));
			}
			if (feature.has("featureCount")) {
				// An empty string or "uncounted" stores a count of 0, and any other value must
				// parse as an int.
				if (!feature.getString("featureCount").equalsIgnoreCase("")
						&& !feature.getString("featureCount").equalsIgnoreCase("uncounted")) {
					productDetails.setFeatureCount(feature.getInt("featureCount"));
				} else {
					productDetails.setFeatureCount(0);
				}
			}
			if (feature.has("uncounted")) {
				productDetails.setUncounted(feature.getBoolean("uncounted"));
			}
			if (feature.has("featureId")) {
				productDetails.setProductId(feature.getString("featureId"));
			}
			if (feature.has("featureName")) {
				ProductDetails.PRODUCTS prod = ProductDetails.PRODUCTS.getProduct(feature.getString("featureName"));
				// Every name not recognised by getProduct lands here, and any fields already set
				// are discarded, so callers must expect null.
				if (prod ==ProductDetails.PRODUCTS.ADD_ON) {
					return null;
				} else {
					productDetails.setName(prod);
					productDetails.setFeatureName(feature.getString("featureName"));
				}
			}

			// Both expiry fields start from entitlementExpiration, and a later "expiry" key
			// overrides only the grace expiry.
			if (feature.has("entitlementExpiration")) {
				if (feature.getString("entitlementExpiration").equalsIgnoreCase("permanent")) {
					productDetails.setPerpetual(true);
				} else {
					productDetails
							.setExpiry(new SimpleDateFormat("yyyy-MM-dd").parse(feature.getString("entitlementExpiration")));
					productDetails.setExpiryWithGrace(
							new SimpleDateFormat("yyyy-MM-dd").parse(feature.getString("entitlementExpiration")));
				}
			}

			if (feature.has("expiry")) {
				if (feature.getString("expiry").equalsIgnoreCase("permanent")) {
					productDetails.setPerpetual(true);
				} else {
					productDetails
							.setExpiryWithGrace(new SimpleDateFormat("yyyy-MM-dd").parse(feature.getString("expiry")));
				}
			}

			// Each missing date is copied from the other, so a non-perpetual record with either
			// key ends up with both dates set. The order matters only when exactly one is present.
			if (productDetails.getExpiry() == null && !productDetails.isPerpetual()) {
				productDetails.setExpiry(productDetails.getExpiryWithGrace());
			}

			if (productDetails.getExpiryWithGrace() == null && !productDetails.isPerpetual()) {
				productDetails.setExpiryWithGrace(productDetails.getExpiry());
			}

			// An empty string means no overdraft (0). "uncapped" stores -1 and sets the flag that
			// getAvailableEntitlements and ProductDetailsBatch test for.
			if (feature.has("overdraftCount")) {
				if (feature.getString("overdraftCount").equalsIgnoreCase("")) {
					productDetails.setOverdraftCount(0);
				} else if (feature.getString("overdraftCount").equalsIgnoreCase("uncapped")) {
					productDetails.setUncappedOverdraft(true);
					productDetails.setOverdraftCount(-1);
				} else {
					productDetails.setOverdraftCount(feature.getInt("overdraftCount"));
				}
			}
			if (feature.has("starts")) {
				productDetails.setStart(new SimpleDateFormat("yyyy-MM-dd").parse(feature.getString("starts")));
			}
			if (feature.has("used")) {
				productDetails.setUsed(feature.getInt("used"));
			}
			if (feature.has("vendor")) {
				productDetails.setVendor(feature.getString("vendor"));
			}
			if (feature.has("featureVersion")) {
				productDetails.setFeatureVersion(feature.getString("featureVersion"));
			}

		} catch (JSONException e) {
			// On a JSON or date parse error, the partly filled object is returned rather than
			// null.
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return productDetails;
	}

	
}
