/*
 * Shows a grid of ad thumbnails named by a string array. For each position getView inflates a new
 * cell and passes the name, prefixed with Ads/, to LOADERCACHE for loading into the image view.
 * Each cell is then sized from Intro.CAMERA_WIDTH.
 */
package com.syrovio.echo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapterAds extends BaseAdapter {
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View grid = mInflater.inflate(R.layout.item_gridview, null);
	    
	    ImageView imageView = (ImageView) grid.findViewById(R.id.imageView1);
	    // The name is looked up under the Ads/ folder, with 300 passed through to DisplayImage as
	    // given.
	    LOADERCACHE.getInstance(context).DisplayImage("Ads/"+mThumbIds[position], imageView, 300);
	    // item size as a fraction of the screen width
	    float rate =2.7f;
	   
	    float rateheight =2.6f;
	   
	    // Dividing by these rates and truncating gives, for a width of 720, a height of 276 (720 /
	    // 2.6 = 276.9) and a width of 266 (720 / 2.7 = 266.7).
	    imageView.getLayoutParams().height=(int)(Intro.CAMERA_WIDTH/rateheight);
	    imageView.getLayoutParams().width=(int)(Intro.CAMERA_WIDTH/rate);

	    
	    return grid;
	}

	private Context context;
	private final String[] mThumbIds;

	public ImageAdapterAds(Context context, String[] mThumbIds) {
		this.context = context;
		this.mThumbIds = mThumbIds;
	}

	@Override
	public int getCount() {
		return mThumbIds.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned for any position, so callers only get the count and the
		// views.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


}
