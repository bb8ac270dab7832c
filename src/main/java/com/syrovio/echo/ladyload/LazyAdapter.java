/*
 * Supplies grid items that each show a remote image above a black text label, taken from two
 * parallel arrays indexed by position. getCount follows the link array, so the name array needs at
 * least as many entries. getView builds each item in code inside an inflated frame and starts an
 * asynchronous Glide load whose listener narrows the item once the image arrives.
 */
package com.syrovio.echo.ladyload;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.echo.Intro;
import com.syrovio.echo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class LazyAdapter extends BaseAdapter {

    private Context activity;
    private String[] link;
    private String[] name;
    private LayoutInflater inflater = null;
    /**
     * Item cell width and height in pixels; the image size and the image and label offsets are all
     * derived from sizex.
     */
    int sizex, sizey;

    public LazyAdapter(Context activity, String[] link, String[] name, int sizex,
            int sizey) {
        this.activity = activity;
        this.link = link;
        this.sizex = sizex;
        this.sizey = sizey;
        this.name = name;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return link.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the link or the name.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new item is inflated on each call and convertView is not read, so the image and label
        // added below always go into a fresh frame.
        View vi = inflater.inflate(R.layout.item_frame, null);

        final FrameLayout layoutRot = (FrameLayout) vi
                .findViewById(R.id.layout_item);
        // Until the image loads, the item spans the full Intro.width and is sizey tall.
        layoutRot.setLayoutParams(new LinearLayout.LayoutParams(Intro.width,
                sizey));

        final ImageView image = new ImageView(activity);
        // Square image at 80% of sizex with a 9% top margin: for sizex 100 that is 80 by 80
        // pixels, 9 pixels from the top.
        FrameLayout.LayoutParams para =
                new FrameLayout.LayoutParams((int) (sizex * 0.8),
                        (int) (sizex * 0.8));
        para.topMargin = (int) (sizex * 0.09);
        para.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(para);
        layoutRot.addView(image);
        Glide.with(activity).load(link[position]).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure itself.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Once the image is ready, the item shrinks from full width to sizex by sizey.
                LinearLayout.LayoutParams parax =
                        new LinearLayout.LayoutParams(sizex, sizey);
                layoutRot.setLayoutParams(parax);

                FrameLayout.LayoutParams para =
                        new FrameLayout.LayoutParams((int) (sizex * 0.8),
                                 (int) (sizex * 0.8));
                para.topMargin = (int) (sizex * 0.09);
                para.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                image.setLayoutParams(para);
                // Returning false lets Glide still put the drawable into the image view.
                return false;
            }
        }).into(image);

        TextView textName = new TextView(activity);
        textName.setText(name[position]);
        textName.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams paraText =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        paraText.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        textName.setGravity(Gravity.CENTER);
        // The label starts at 90% of sizex, just under the image, which ends at 89%: for sizex 100
        // that is 9 plus 80, so the text begins at 90.
        paraText.topMargin = (int) (sizex * 0.9);
        textName.setLayoutParams(paraText);
        layoutRot.addView(textName);
        return vi;
    }
}
