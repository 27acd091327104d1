package com.galrotor.management.client.datafiltering;

import java.net.URL;

/**
 * Client of the data filtering servlet: performs the <code>DfInterface</code> operations
 * remotely through the servlet at the given URL.
 */
public class DfClient extends DfImpl {

	/**
	 * @param url URL of the data filtering servlet.
	 */
	public DfClient(URL url) {
		super(url);
	}
}
