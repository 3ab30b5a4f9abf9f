/*
 * Turns each Item of the offer list into a row, reusing recycled rows and loading the offer's
 * image asynchronously through the shared image loader. When an image finishes loading, it is
 * stored back on its Item, so code holding the Item can read the bitmap later. The image base
 * address and display options are shared with the receipt adapter and the receipt image screen.
 */
package com.melrario.clinkedit.customegridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.clinkedit.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The rows of the offer list: name, price, description and the offer's image.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Item> {

    /**
     * Image names are appended with no separator, so this trailing slash is what splits base
     * address and name.
     */
    public static final String IMAGES_URL = "http://server.example/api/images/";
    /**
     * Package-visible so that CustomRecptViewAdapter shows the same placeholder and caches in
     * memory the same way.
     */
    static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.dommy).showImageOnFail(R.drawable.dommy)
            .cacheInMemory(true).build();

    private final int layoutResourceId;

    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Item> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the texts of an earlier item, so every field below is set on
        // every call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        final Item item = getItem(position);
        ((TextView) row.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) row.findViewById(R.id.item_price)).setText("Rs. " + item.getPrice());
        ((TextView) row.findViewById(R.id.item_detail)).setText(item.getDescription());
        // The listener holds this call's final item; onLoadingComplete runs only after a
        // successful load, so getImage stays null until then.
        ImageLoader.getInstance().displayImage(IMAGES_URL + item.getObjID(),
                (ImageView) row.findViewById(R.id.item_image), OPTIONS, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        item.setImage(loadedImage);
                    }
                });
        return row;
    }
}
