/*
 * Collects the ProductDetails records for one product name and keeps running totals as each one is
 * added. addCounts records measured consumption, and getAvailableCounts subtracts it from the
 * summed available entitlements. getMaximumExpiryDate reports the latest grace expiry across the
 * collected records.
 */
package com.galrotor.manager.tools.count.datamodel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailsBatch {

	private String product;
	private ArrayList<ProductDetails> productDetailsList = new ArrayList<ProductDetails>();
	private long availableCount = 0;
	private long consumedEntitlements =0;
	private long consumedCounts=0;
	private boolean overdraft = false;
	private boolean perpetual=false;
	private long totalEntitlements=0;
	private Map<String, ProductDetails> productDetailsById=new HashMap<String, ProductDetails>();
	private boolean uncounted=false;

	public String getProduct() {
		return product;
	}
	
	
	public ProductDetailsBatch(String prod) {
		this.product=prod;
	}

	public void addProductDetails(ProductDetails pd) {
		// Accepts a record whose featureName equals the batch product, ignoring case, or any
		// record whose featureName starts with "Deliver_", whatever the batch product is. Records
		// that fail both tests are silently dropped. A null featureName throws
		// NullPointerException.
		if (pd.getFeatureName().equalsIgnoreCase(product) || pd.getFeatureName().startsWith("Deliver_")) {
			productDetailsList.add(pd);
			if (pd.getOverdraftCount() == -1) {
				overdraft = true;
				availableCount += pd.getFeatureCount();
			} else {
				// Negative or zero remainders are skipped, so an overused record (100 - 120 + 0 =
				// -20) does not reduce the credit from other records.
				long countsAvailable = (pd.getFeatureCount()) - (pd.getUsed())+ pd.getOverdraftCount();
				if (countsAvailable > 0) {
					availableCount += countsAvailable;
				}
			}
			// Keyed by the id as a decimal string. A duplicate id replaces the map entry, but the
			// list and the totals count both records.
			productDetailsById.put(pd.getId()+"", pd);
			consumedEntitlements+=pd.getUsed();
			totalEntitlements+=pd.getFeatureCount();
			if(pd.isPerpetual()) {
				perpetual=true;
			}
			if(pd.isUncounted()) {
				uncounted=true;
			}
		}
	}
	
	public ProductDetails getProductDetailsById(String  id) {
		return productDetailsById.get(id);
	}
	
	public long getTotalEntitlements() {
		return totalEntitlements;
	}
	

	public boolean isOverdraft() {
		return overdraft;
	}
	
	public boolean isUncounted() {
		return uncounted;
	}

	public void setUncounted(boolean uncounted) {
		this.uncounted = uncounted;
	}


	public List<ProductDetails> getAllProductDetails() {
		return productDetailsList;
	}

	public long getEntitlementConsumed() {
		return consumedEntitlements;
	}

	public long getAvailableEntitlementCount() {
		return availableCount;
	}

	/**
	 * PLATFORM and CAMPAIGN batches replace the consumed value with the latest figure, while other
	 * products accumulate. For example, adding 5 and then 7 leaves 7 in the first case and 12 in
	 * the second.
	 */
	public void addCounts(long counts) {
		if (product.equalsIgnoreCase(ProductDetails.PRODUCTS.PLATFORM.getName())
				|| product.equalsIgnoreCase(ProductDetails.PRODUCTS.CAMPAIGN.getName())) {
			consumedCounts = counts;
		} else {
			consumedCounts += counts;
		}
	}
	
	/**
	 * The result goes negative when consumption exceeds the available entitlements.
	 */
	public long getAvailableCounts() {
		return (getAvailableEntitlementCount() * 1 - consumedCounts);
	}

	/**
	 * Records with a null grace expiry never replace an existing maximum. An empty batch returns
	 * null. If any record is perpetual, the result becomes one year from now, whatever the dates
	 * are.
	 */
	public Date getMaximumExpiryDate() {
		Date maxDate = null;
		boolean perpetual = false;
		for (ProductDetails pd : productDetailsList) {
			if (pd.isPerpetual()) {
				perpetual = true;
			}
			if (maxDate == null) {
				maxDate = pd.getExpiryWithGrace();
			} else {
				if (pd.getExpiryWithGrace() != null && pd.getExpiryWithGrace().after(maxDate)) {
					maxDate = pd.getExpiryWithGrace();
				}
			}
		}
		// a perpetual entitlement counts as valid for one more year
		if (perpetual) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, 1);
			maxDate = cal.getTime();
		}

		return maxDate;
	}


	public boolean isPerpetual() {
		return perpetual;
	}

	public void setPerpetual(boolean perpetual) {
		this.perpetual = perpetual;
	}

}
