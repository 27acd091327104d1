/*
 * Stand-in for com.aspose.pdf.License of the Aspose PDF library (not served by any package
 * registry). The stand-in takes no license: setLicense always refuses, and the library works the
 * same without one.
 */
package com.aspose.pdf;

public class License {

    public void setLicense(String licenseFile) throws Exception {
        throw new Exception("No license can be set on this PDF library stand-in (" + licenseFile + ")");
    }
}
