/*
 * Stand-in for com.aspose.words.License of the Aspose library (not served by any package registry).
 * The stand-in takes no license: setLicense always refuses.
 */
package com.aspose.words;

public class License {

    public void setLicense(String licenseFile) throws Exception {
        throw new Exception("No license can be set on this library stand-in (" + licenseFile + ")");
    }
}
