/*
 * Stand-in for com.aspose.pdf.kit.License of the Aspose library (not served by any package registry).
 * The stand-in takes no license: setLicense always refuses (the stream is closed).
 */
package com.aspose.pdf.kit;

import java.io.InputStream;

public class License {

    public void setLicense(InputStream licenseStream) throws Exception {
        if (licenseStream != null) {
            licenseStream.close();
        }
        throw new Exception("No license can be set on this library stand-in");
    }
}
