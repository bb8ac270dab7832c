/*
 * Turns a list of files into a grid of square thumbnail cells, each cell half of
 * MyVideoActivity.width on a side. getCount and getItem read the shared file list directly, and
 * getView builds a new cell for a position and has Glide load that file into it. Cells are never
 * recycled, so each call inflates and lays out a full view again.
 */
package com.syrovio.echo;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class AdapterVideo extends BaseAdapter {

	ViewHolder holder = null;
		
	private final ArrayList<File> imageLink;

	private MyVideoActivity mContext;

	private LayoutInflater mInflater;
	
	/**
	 * The list is kept by reference, so later changes to it show after the adapter is notified;
	 * change is stored as given.
	 */
	public AdapterVideo(MyVideoActivity context, ArrayList<File> imageLink, boolean change ) {
		mContext = context;
		this.change = change;
		this.imageLink = imageLink;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return imageLink.size();
	}

	@Override
	public Object getItem(int position) {
		return imageLink.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0, so item ids cannot tell rows apart.
		return 0;
	}
	
	boolean change = false;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so every call inflates a new cell rather than reusing a
		// scrolled-off one.
		View view = mInflater.inflate(R.layout.item_list_frame, null);
		FrameLayout mframe = (FrameLayout) view.findViewById(R.id.layoutRoot);
		// Both sides use the width, which keeps the cell square; with a width of 720 the cell is
		// 360 by 360.
		int width = MyVideoActivity.width/2;
		int height = MyVideoActivity.width/2;
		
		mframe.getLayoutParams().width = MyVideoActivity.width/2;
		mframe.getLayoutParams().height = MyVideoActivity.width/2;
		FrameLayout layout = Util.createLayer(mContext, 0, 0, width, height);
		mframe.addView(layout);
		// The 1-pixel padding leaves a thin edge of the background resource set below showing
		// around the inner layer.
		layout.setPadding(1, 1, 1, 1);
			
		mframe.setBackgroundResource(R.drawable.item_background_photo);
		ImageView imageframe = new ImageView(mContext);
		// The image takes 86% of the cell, centred; for a 360 cell that is (int) 309.6, so 309
		// pixels.
		FrameLayout.LayoutParams filterParam = new FrameLayout.LayoutParams((int)(width*0.86), (int)(width*0.86));
		filterParam.gravity = Gravity.CENTER;
		imageframe.setScaleType(ScaleType.FIT_CENTER);
		imageframe.setLayoutParams(filterParam);
		layout.addView(imageframe);
		
		// Glide loads the file at this position asynchronously, cropping it to fill the square
		// image view with no fade-in.
		Glide.with(mContext)
		.load(Uri.fromFile(imageLink.get(position)))
		.centerCrop()
		.dontAnimate()
		.into(imageframe);
		
		return view;
	}

	protected class ViewHolder {
		public ImageView imageframe;
	}
}
