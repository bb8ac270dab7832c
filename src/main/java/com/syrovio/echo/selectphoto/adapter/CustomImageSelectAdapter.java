/*
 * Feeds a list of Image entries into a grid, each cell a square image loaded with Glide from the
 * entry's path. getView inflates a cell only when no recycled view is given, keeping the image
 * view and its frame in a ViewHolder stored as the view's tag, and rebinds the image on every
 * call. releaseResources drops the list and the context.
 */
package com.syrovio.echo.selectphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrovio.echo.Intro;
import com.syrovio.echo.R;
import com.syrovio.echo.selectphoto.model.Image;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends BaseAdapter {

    /** khoi tao danh sach Album */
    ArrayList<Image> images;
    /** layoutInflater */
    protected LayoutInflater layoutInflater;
    /** context **/
    Context context;
    int sizeItem;

    /**
     * khoi tao thong tin can thiet
     * 
     * @param context
     * @param images
     * @param sizeItem
     */
    public CustomImageSelectAdapter(Context context, ArrayList<Image> images,
            int sizeItem) {
        this.sizeItem = sizeItem;
        this.images = images;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public Image getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView =
                    layoutInflater
                            .inflate(R.layout.grid_view_item_image_select, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView =
                    (ImageView) convertView
                            .findViewById(R.id.image_view_image_select);
            viewHolder.layoutItem =
                    (FrameLayout) convertView.findViewById(R.id.layoutItem);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view carries the ViewHolder that was set on it when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each cell is a square one third of Intro.width, set on every bind: a width of 1080 gives
        // 360 by 360 pixels.
        viewHolder.layoutItem.getLayoutParams().width = Intro.width / 3;
        viewHolder.layoutItem.getLayoutParams().height = Intro.width / 3;

        try {
            // The placeholder shows while the file at path loads, and centerCrop fills the square
            // without distortion.
            Glide.with(context).load(images.get(position).path)
                    .placeholder(R.drawable.image_placeholder).centerCrop()
                    .into(viewHolder.imageView);
        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * sua doi kich thuoc
     * 
     * @param size
     */
    public void setLayoutParams(int size) {
        this.sizeItem = size;
    }

    /**
     * giai phong tai nguyen
     */
    public void releaseResources() {
        // getCount reads this list, so the adapter must be detached from its view before this
        // call.
        this.images = null;
        this.context = null;
    }

    /**
     * lop ViewHolder
     */
    private static class ViewHolder {
        public ImageView imageView;
        public FrameLayout layoutItem;
    }
}
