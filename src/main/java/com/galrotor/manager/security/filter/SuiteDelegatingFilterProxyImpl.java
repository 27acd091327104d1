package com.galrotor.manager.security.filter;

import com.galrotor.manager.tools.count.datamodel.ProductDetails;

/**
 * This implementation of DelegatingFilterProxy that provides functionality
 * needed to exclude specific unprotectd URLs from proceeding through the
 * filter.
 * 
 * Spring Security uses ANTMatcher to setup the protected URLs such as
 * product/canvas/**
 * 
 * However, when we configure the web.xml with mapping for the filter such as
 * /*, the filter will catch also ALL unprotected URLs, for example:
 * product/common/jsp/frameworklogin.jsp
 * 
 * Here we will have a way of configuring unprotected URLs, and prevent them
 * pass through the filter, and go directly to the filterChain (unfilterd).
 * Objects in the filter's context will be available like request and session,
 * they are not available when the filter calls super.doFilter()
 * 
 */
public class SuiteDelegatingFilterProxyImpl extends SuiteDelegatingFilterProxy {

	@Override
	protected ProductDetails.PRODUCTS getCurrentProduct() {
		return ProductDetails.PRODUCTS.PLATFORM;
	}

	@Override
	protected String getLicenseErrorPageUrl() {
		return "/servlet/count";
	}	
}
