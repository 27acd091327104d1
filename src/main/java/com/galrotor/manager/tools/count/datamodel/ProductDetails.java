/*
 * Holds one licence entitlement record: its product, counts, overdraft, dates and flags.
 * ProductDetailsHelper.fromJson builds it from a JSON feature, and toJson writes it back out under
 * mostly the same keys. getAvailableEntitlements derives what is left to use, and isExpired
 * compares the grace-extended expiry against today's date at midnight. The nested PRODUCTS enum
 * maps the free-text feature names and numeric codes onto a fixed set of products.
 */
package com.galrotor.manager.tools.count.datamodel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class ProductDetails {

    private long id;
    private PRODUCTS name;
    private String featureVersion;

    /**
     * Each constant carries a feature name used for matching, a display label, a unique numeric
     * code from 1 to 14 that getProduct(int) maps back, and a ratio that is 1 for every constant.
     */
    public static enum PRODUCTS {

        CAMPAIGN("Unique_Marketing_Audiences", "Unica Campaign Records", 1, 1), 
        PLAN_ENTERPRISE("Advanced_Plan", "Unica Plan Enterprise", 2, 1), 
        INTERACT("OmniChannel_Interactions", "Unica Interact", 3, 1), 
        PLATFORM("Unique_Platform_Users", "Unica Platform Users", 4, 1), 
        CONTACT_OPTIMIZE("Optimize", "Unica Optimize", 5, 1), 
        PLAN("Base_Plan", "Unica Plan", 6, 1),
        JOURNEY("Journey_Audiences", "Unica Journey Audiences", 7, 1),
        DELIVER("Deliver_", "Unica Deliver", 8, 1),
        UNICA_SUITE("UPP_SUITE", "Unica Suit", 9, 1),
        LINK_CONNECTOR_FRAMEWORK("Link_Connector_Framework", "Link Framework", 10, 1),
        LINK_CONNECTOR("HCL_LINK", "Link Connector", 11, 1),
        ADD_ON("UNICA_ADD_ON", "Unica addon", 12, 1),
        OFFER("HCL_Offers", "Unica Offer", 13, 1),
        COLLABORATE("HCL_Collaborate", "Unica Collaborate", 14, 1),;

        private final String name;
        private final String label;
        private final int intValue;
        private final int ratio;

        PRODUCTS(String name, String label, int intVal, int ratio) {
            this.name = name;
            this.label = label;
            this.intValue = intVal;
            this.ratio = ratio;
        }

        /**
         * Exact case-insensitive matches are tried first, in the order written, and then
         * case-sensitive prefix matches. Any other name falls back to ADD_ON, so this overload
         * never returns null. For example, "Deliver_SMS" is not equal to "Deliver_", so it reaches
         * the prefix test and yields DELIVER. "hcl_link_x" fails the case-sensitive prefix test
         * and yields ADD_ON. A null name throws NullPointerException.
         */
        public static PRODUCTS getProduct(String name) {
            if (name.equalsIgnoreCase(CAMPAIGN.getName())) {
                return CAMPAIGN;
            } else if (name.equalsIgnoreCase(PLAN.getName())) {
                return PLAN;
            } else if (name.equalsIgnoreCase(COLLABORATE.getName())) {
                return COLLABORATE;
            } else if (name.equalsIgnoreCase(INTERACT.getName())) {
                return INTERACT;
            } else if (name.equalsIgnoreCase(CONTACT_OPTIMIZE.getName())) {
                return CONTACT_OPTIMIZE;
            } else if (name.equalsIgnoreCase(PLAN_ENTERPRISE.getName())) {
                return PLAN_ENTERPRISE;
            } else if (name.equalsIgnoreCase(PLATFORM.getName())) {
                return PLATFORM;
            } else if (name.equalsIgnoreCase(JOURNEY.getName())) {
                return JOURNEY;
            } else if (name.equalsIgnoreCase(DELIVER.getName())) {
                return DELIVER;
            } else if (name.equalsIgnoreCase(UNICA_SUITE.getName())) {
                return UNICA_SUITE;
            } else if (name.equalsIgnoreCase(LINK_CONNECTOR_FRAMEWORK.getName())) {
                return LINK_CONNECTOR_FRAMEWORK;
            } else if (name.startsWith(LINK_CONNECTOR.getName())) {
                return LINK_CONNECTOR;
            } else if (name.startsWith(DELIVER.getName())) {
                return DELIVER;
            } else if (name.startsWith(OFFER.getName())) {
                return OFFER;
            } else {
                return ADD_ON;
            }
        }

        /**
         * This is the inverse of getIntValue. Any code outside 1 to 14, including 0, returns null,
         * which callers must handle.
         */
        public static PRODUCTS getProduct(int intVal) {
            switch (intVal) {
                case 1:
                    return CAMPAIGN;
                case 2:
                    return PLAN_ENTERPRISE;
                case 3:
                    return INTERACT;
                case 4:
                    return PLATFORM;
                case 5:
                    return CONTACT_OPTIMIZE;
                case 6:
                    return PLAN;
                case 7:
                    return JOURNEY;
                case 8:
                    return DELIVER;
                case 9:
                    return UNICA_SUITE;
                case 10:
                    return LINK_CONNECTOR_FRAMEWORK;
                case 11:
                    return LINK_CONNECTOR;
                case 12:
                    return ADD_ON;
                case 13:
                    return OFFER;
                case 14:
                    return COLLABORATE;
                default:
                    return null;
            }
        }

        public int getRatio() {
            return ratio;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public int getIntValue() {
            return intValue;
        }

        /**
         * Returns the matching name, not the label, so string concatenation yields "Base_Plan"
         * rather than "Unica Plan".
         */
        @Override
        public String toString() {
            return this.name;
        }

    }

    /**
     * -1 marks an uncapped overdraft, which fromJson sets together with uncappedOverdraft. Any
     * other value is added on top of featureCount by getAvailableEntitlements.
     */
    private int overdraftCount = 0;
    private String productId;
    private String entitlementId;
    private Date expiry;
    private Date expiryWithGrace;
    private Date start;
    private long used;
    private long featureCount;
    /**
     * Used only by isExpired to drop the time of day from the current date, in the default time
     * zone.
     */
    private DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    private String vendor;

    private String featureName;
    private boolean perpetual;
    private boolean uncounted;
    private boolean uncappedOverdraft;

    public boolean isUncappedOverdraft() {
        return uncappedOverdraft;
    }

    public void setUncappedOverdraft(boolean uncappedOverdraft) {
        this.uncappedOverdraft = uncappedOverdraft;
    }

    public boolean isUncounted() {
        return uncounted;
    }

    public void setUncounted(boolean uncounted) {
        this.uncounted = uncounted;
    }

    public boolean isPerpetual() {
        return perpetual;
    }

    public void setPerpetual(boolean perpetual) {
        this.perpetual = perpetual;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public PRODUCTS getName() {
        return name;
    }

    public void setName(PRODUCTS name) {
        this.name = name;
    }

    public String getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    public int getOverdraftCount() {
        return overdraftCount;
    }

    public void setOverdraftCount(int overdraftCount) {
        this.overdraftCount = overdraftCount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public long getUsed() {
        return used;
    }

    /**
     * Takes an int and widens it into the long field, so values outside the int range cannot be
     * set through here; setFeatureCount behaves the same way.
     */
    public void setUsed(int used) {
        this.used = used;
    }

    public long getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(int featureCount) {
        this.featureCount = featureCount;
    }

    public void setExpiryWithGrace(Date expiryWithGrace) {
        this.expiryWithGrace = expiryWithGrace;
    }

    public Date getExpiryWithGrace() {
        return expiryWithGrace;
    }

    /**
     * With an uncapped overdraft (-1), returns featureCount and ignores used. Otherwise it returns
     * featureCount - used + overdraftCount, which can go negative. For example, 100 - 120 + 10
     * gives -10.
     */
    public long getAvailableEntitlements() {
        if (getOverdraftCount() == -1) {
            return getFeatureCount();
        } else {
            return (getFeatureCount() - getUsed() + getOverdraftCount());
        }
    }

    /**
     * Perpetual records are never expired. Otherwise, one day is added to expiryWithGrace and the
     * gap to today's midnight is converted to whole days. With expiryWithGrace at midnight of day
     * D, day D+1 gives 0 (not expired), and day D+2 gives -1 (expired). A null expiryWithGrace on
     * a non-perpetual record throws NullPointerException, which is not caught.
     */
    public boolean isExpired() {
        // check expiry with grace in mind

        try {
            if (isPerpetual()) {
                return false;
            }
            Date today = new Date();
            // Formatting and then parsing with the day-only pattern yields today at 00:00, so the
            // time of day cannot shift the day count.
            Date todayWithZeroTime = formatter.parse(formatter.format(today));

            long dateDiff = TimeUnit.DAYS.convert(getExpiryWithGrace().getTime() + (24 * 60 * 60 * 1000) - todayWithZeroTime.getTime(), TimeUnit.MILLISECONDS);
            if (dateDiff < 0) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a ParseException, in which case the record is reported as expired.
        return true;
    }

    /**
     * Perpetual records omit entitlementExpiration and write "expiry" as "permanent", which
     * fromJson reads back as perpetual. Other records write expiry under entitlementExpiration and
     * expiryWithGrace under expiry. The feature version appears twice, as "version" and
     * "featureVersion". A null name throws NullPointerException, which the JSONException handler
     * does not catch.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            json.put("featureCount", getFeatureCount());
            if (!isPerpetual()) {
                json.put("entitlementExpiration", new SimpleDateFormat("yyyy-MM-dd").format(getExpiry()));
            }
            json.put("product", getName().getName());
            json.put("featureName", getFeatureName());
            json.put("uncounted", isUncounted());
            json.put("overdraftCount", getOverdraftCount());
            json.put("starts", new SimpleDateFormat("yyyy-MM-dd").format(getStart()));
            json.put("used", getUsed());
            json.put("version", getFeatureVersion());

            if (!isPerpetual()) {
                json.put("expiry", new SimpleDateFormat("yyyy-MM-dd").format(getExpiryWithGrace()));
            } else {
                json.put("expiry", "permanent");
            }

            json.put("featureId", getProductId());
            json.put("featureVersion", getFeatureVersion());
            json.put("vendor", getVendor());

        } catch (JSONException e) {
            // The exception is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * "Available Count" prints the raw featureCount, not getAvailableEntitlements(), and the dates
     * use Date.toString. A null name throws NullPointerException.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Name : " + getName().getLabel());
        str.append("\nVersion : " + getFeatureVersion());
        str.append("\nAvailable Count : " + getFeatureCount());
        str.append("\nUsed Count : " + getUsed());
        str.append("\nStart Date : " + getStart());
        str.append("\nEnd Date : " + getExpiry());
        return str.toString();
    }

}
