/*
 * Holds one audit detail row through plain getters and setters that check no value, so any feature
 * name, product code or count, negative ones included, is kept as given.
 */
package com.galrotor.manager.tools.count.datamodel;

/**
 * Count of one feature for one day's count audit (the USMCountAudit with id headerId); id 0 means
 * not yet saved.
 */
public class USMCountAuditDetail {
    private long id = 0;
    /**
     * Holds 0 until setHeaderId ties the detail to its header.
     */
    private long headerId;
    private String featureName;
    private int product;
    /**
     * Reads as 0 until setDetailCount is called.
     */
    private long detailCount = 0;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public long getDetailCount() {
        return detailCount;
    }

    public void setDetailCount(long detailCount) {
        this.detailCount = detailCount;
    }
}
