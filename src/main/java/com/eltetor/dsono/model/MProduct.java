/*
 * Six product fields as strings, filled by the full constructor or left null by the empty one;
 * Serializable.
 */
package com.eltetor.dsono.model;

import java.io.Serializable;

public class MProduct implements Serializable {
    public String pKey;
    public String pBarcode;
    public String pName;
    public String pJunga;
    public String pDate;
    public String pImageName;

    public MProduct(String pKey, String pBarcode, String pName, String pJunga, String pDate, String pImageName) {
        this.pKey = pKey;
        this.pBarcode = pBarcode;
        this.pName = pName;
        this.pJunga = pJunga;
        this.pDate = pDate;
        this.pImageName = pImageName;
    }

    /**
     * Leaves all six fields null for callers that set them one by one.
     */
    public MProduct() {
    }


}
