/*
 * Runs LicenseManager's checks and the Platform's licence filter in a setup that grants no
 * licence. The first test checks that non-production mode is off, that neither Platform nor any
 * product holds a valid licence, and that Campaign has 0 licences available. The second passes a
 * page request through SuiteDelegatingFilterProxyImpl and expects the filter to stop the request
 * and redirect it to the count servlet.
 */
package com.galrotor.manager.tools.count;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.security.filter.SuiteDelegatingFilterProxyImpl;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.helper.LicenseUtility;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * With no licence from the licence server, the licence checks refuse and the Platform's licence
 * filter sends every page to the licence error page.
 */
public class LicenseCheckTest extends ManagerContextTestBase {

    @Test
    public void noLicenceIsGranted() {
        LicenseManager manager = LicenseManager.getInstance();
        assertFalse(LicenseUtility.isNonProdModeEnabled());
        assertFalse(manager.hasValidLicense(ProductDetails.PRODUCTS.PLATFORM));
        assertFalse(manager.hasAnyProductValidLicense());
        assertEquals(0, manager.getAvailableLicensesCount(ProductDetails.PRODUCTS.CAMPAIGN));
    }

    @Test
    public void licenceFilterSendsPagesToTheLicenceError() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/jsp/main.jsp");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();
        // A MockFilterChain records the request only when the filter calls it to go on down the
        // chain.
        new SuiteDelegatingFilterProxyImpl().doFilter(request, response, chain);
        // A null recorded request shows that the filter never passed the page on.
        assertNull("page served without a licence", chain.getRequest());
        // The redirect URL doubles as the failure message, so a failing run shows where the filter
        // sent the page.
        assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().contains("/servlet/count?product="));
    }
}
