/*
 * Contract for a portlet entity: its partition, status, type, last updater, a string reference to
 * a system portlet, and its iframe details held in IframePortletDetails, each as a plain getter
 * and setter pair.
 */
package com.galrotor.platform.dashboard.datamodel;

import com.galrotor.manager.security.datamodel.Auditable;
import com.galrotor.manager.security.datamodel.Displayable;
import com.galrotor.platform.dashboard.datamodel.impl.IframePortletDetails;

public interface Portlet extends Auditable, Displayable {
	Long getPartitionId();

	void setPartitionId(Long partitionId);

	Integer getStatus();

	void setStatus(Integer status);

	Integer getPortletType();

	void setPortletType(Integer portletType);
	
	Long getUpdatedBy();

	void setUpdatedBy(Long updatedBy);
	
	String getSystemPortletRef();
    
    void setSystemPortletRef(String systemPortletRef);
    
    IframePortletDetails getIframePortletDetails();
    
    void setIframePortletDetails(IframePortletDetails iframePortletDetails);
}
