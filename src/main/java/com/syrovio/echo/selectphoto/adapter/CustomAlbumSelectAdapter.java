/*
 * Feeds an album list into a list or grid, one row per Album showing its cover image and name.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, sizes the cover from
 * sizeItem on every bind and loads it with Glide, centre-cropped. setLayoutParams changes sizeItem
 * for later binds, and releaseResources drops the list and the context.
 */
package com.syrovio.echo.selectphoto.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.echo.R;
import com.syrovio.echo.selectphoto.model.Album;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomAlbumSelectAdapter extends BaseAdapter {

	/** khoi tao danh sach Album */
	protected ArrayList<Album> arrayList;
	/** layoutInflater */
	protected LayoutInflater layoutInflater;

	int sizeItem;
	Context context;

	/**
	 * khoi tao thong tin can thiet
	 * 
	 * @param context
	 * @param arrayList
	 * @param sizeItem
	 */
	public CustomAlbumSelectAdapter(Context context, ArrayList<Album> arrayList,
			int sizeItem) {
		this.sizeItem = sizeItem;
		this.arrayList = arrayList;
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Album getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder viewHolder;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView =
						layoutInflater.inflate(
								R.layout.grid_view_item_album_select, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView =
						(ImageView) convertView
								.findViewById(R.id.image_view_album_image);
				viewHolder.textView =
						(TextView) convertView
								.findViewById(R.id.text_view_album_name);
				convertView.setTag(viewHolder);

				FrameLayout.LayoutParams para =
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
				// The name sits left-aligned and vertically centred, offset by sizeItem so it
				// starts just past the cover: for sizeItem 200 the cover is 196 pixels and the
				// text begins at 200.
				para.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				para.leftMargin = sizeItem;
				viewHolder.textView.setLayoutParams(para);
			}

			// Cover size is reapplied on every bind, so a new sizeItem from setLayoutParams
			// reaches recycled rows too, while the text margin above is only set when a row is
			// first inflated.
			viewHolder.imageView.getLayoutParams().width =
					(int) (sizeItem * 0.98);
			viewHolder.imageView.getLayoutParams().height =
					(int) (sizeItem * 0.98);

			if (position < arrayList.size()) {
				viewHolder.textView.setText(arrayList.get(position).name);
				Glide.with(context).load(arrayList.get(position).cover)
						.centerCrop().into(viewHolder.imageView);
			}
		} catch (Exception ex) {
		}
		return convertView;
	}

	public void setLayoutParams(int sizeItem) {
		this.sizeItem = sizeItem;
	}

	/**
	 * giai phong tai nguyen
	 */
	public void releaseResources() {
		// After this call getCount reads a null list, so the adapter must no longer be attached to
		// a view.
		this.arrayList = null;
		this.context = null;
	}

	/**
	 * lop ViewHolder
	 */
	private static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
