/*
 * Builds the rows of a receipt list from Recept objects: offer name, amount, date and a verified
 * or unverified label. The image uses the offer adapter's base address and options but no
 * listener, so nothing is stored back on the Recept.
 */
package com.melrario.clinkedit.customegridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.clinkedit.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The rows of the receipt lists: offer name, amount, date, status and the receipt's image.
 */
public class CustomRecptViewAdapter extends ArrayAdapter<Recept> {

    private final int layoutResourceId;

    public CustomRecptViewAdapter(Context context, int layoutResourceId, ArrayList<Recept> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        Recept recept = getItem(position);
        ((TextView) row.findViewById(R.id.item_name)).setText(recept.getPname());
        ((TextView) row.findViewById(R.id.item_price)).setText("Rs. " + recept.getProductprice());
        ((TextView) row.findViewById(R.id.item_detail)).setText(recept.getDate());
        ((TextView) row.findViewById(R.id.item_status)).setText(
                "1".equals(recept.getStatus()) ? R.string.verified : R.string.unverified);
        ImageLoader.getInstance().displayImage(CustomGridViewAdapter.IMAGES_URL + recept.getRimage(),
                (ImageView) row.findViewById(R.id.item_image), CustomGridViewAdapter.OPTIONS);
        return row;
    }
}
