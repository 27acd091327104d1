/*
 * Common contract for all portlet builders: turn a portlet's DTO into the src URL its frame loads.
 */
package com.galrotor.platform.dashboard.url;

import com.galrotor.platform.dashboard.dto.PortletDTO;

public interface URLBuilder {
	public String buildURL(PortletDTO dto);
}
