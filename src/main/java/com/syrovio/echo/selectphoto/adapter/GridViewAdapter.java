/*
 * Binds each item of a dynamic grid to a numbered square cell that shows an image loaded from the
 * item's string form. BaseDynamicGridAdapter holds the item list and the column count; getView
 * reuses recycled cells through a ViewHolder kept in the tag, and ViewHolder.build sizes the cell
 * and the edit icon, sets the number and starts the image load.
 */
package com.syrovio.echo.selectphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.echo.Intro;
import com.syrovio.echo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class GridViewAdapter extends BaseDynamicGridAdapter {
    Context context;

    public GridViewAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        this.context = context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(getContext()).inflate(
                            R.layout.item_grid_change, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item's toString result is the image source passed to Glide.
        String item = getItem(position).toString();
        holder.build(item, position);
        return convertView;
    }

    private class ViewHolder {
        private ImageView imageEdit, image;
        private FrameLayout layout;
        private TextView textNumber;

        private ViewHolder(View view) {
            imageEdit = (ImageView) view.findViewById(R.id.text_name);
            layout = (FrameLayout) view.findViewById(R.id.layout_item);
            image = (ImageView) view.findViewById(R.id.icon);
            textNumber = (TextView) view.findViewById(R.id.text_num);
        }

        void build(String name, int position) {
            // The cell is a third of Intro.width and the edit icon a twelfth: for a width of 1080
            // that is 360 and 90 pixels.
            layout.getLayoutParams().width = Intro.width / 3;
            layout.getLayoutParams().height = Intro.width / 3;

            imageEdit.getLayoutParams().width = Intro.width / 12;
            imageEdit.getLayoutParams().height = Intro.width / 12;
            imageEdit.setBackgroundResource(R.drawable.icon_edit_change);

            // position + 1 is added before the string join, so position 0 shows "1".
            textNumber.setText(position + 1 + "");
            // Disk and memory caches are both skipped, so each bind loads from the source again
            // and shows the current content at that path.
            Glide.with(context).load(name)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .placeholder(R.drawable.image_placeholder).centerCrop()
                    .into(image);
        }
    }
}
