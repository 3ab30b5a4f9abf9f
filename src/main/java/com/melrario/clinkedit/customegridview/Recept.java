/*
 * Holds one uploaded receipt as read from the server, with every value kept as a string.
 */
package com.melrario.clinkedit.customegridview;

/**
 * A receipt that the user uploaded for an offer.
 */
public class Recept {

    private final String productprice, date, status, rimage, pname;

    public Recept(String id, String productid, String productprice, String date, String status, String rimage, String pname) {
        this.productprice = productprice;
        this.date = date;
        this.status = status;
        this.rimage = rimage;
        this.pname = pname;
    }

    public String getProductprice() {
        return productprice;
    }

    public String getDate() {
        return date;
    }

    /** "1" once the receipt is verified, "0" before. */
    public String getStatus() {
        return status;
    }

    /**
     * The receipt image's name, which CustomRecptViewAdapter and ActivityImgeview append to the
     * shared image base address.
     */
    public String getRimage() {
        return rimage;
    }

    public String getPname() {
        return pname;
    }
}
