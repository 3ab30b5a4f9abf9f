/*
 * Holds one offer as read from the server; everything is immutable except the bitmap that
 * CustomGridViewAdapter stores once the image loads.
 */
package com.melrario.clinkedit.customegridview;

import android.graphics.Bitmap;

/**
 * An offer of the offer list.
 */
public class Item {

    private final String objID, productid, name, price, description;
    private Bitmap image;

    /**
     * The first argument is the image name and is kept as objID, which the adapter appends to the
     * image base address.
     */
    public Item(String image, String productid, String name, String price, String description) {
        this.objID = image;
        this.productid = productid;
        this.name = name;
        this.price = price;
        this.description = description;
    }

    /** The offer's image name on the server. */
    public String getObjID() {
        return objID;
    }

    public String getProductid() {
        return productid;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    /** The image that the adapter loaded for this row, null before. */
    public Bitmap getImage() {
        return image;
    }

    /**
     * Called by the adapter's loading listener after a successful load.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }
}
