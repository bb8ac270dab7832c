/*
 * Shows a grid of other apps that LoadInforAds fills, and opens the tapped app's Play Store page.
 * The screen width goes into a static field before the layout is set. The click reads
 * LoadInforAds.adsList by grid position, so the grid must keep that list's order.
 */
package com.syrovio.echo.ladyload;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.syrovio.echo.R;

/** More Apps: the maker's other apps, from its ads server. */
public class AllProductsActivity extends Activity {
	public static int witdhScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		setContentView(R.layout.activity_all_products);

		GridView gridViewAds = (GridView) findViewById(R.id.gridViewAds);
		FrameLayout layoutLoading = (FrameLayout) findViewById(R.id.layoutLoading);
		gridViewAds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored link is used as the package id at the end of the Play Store details
				// URL.
				String link = LoadInforAds.adsList.get(position).get(LoadInforAds.TAG_LINK);
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
			}
		});
		new LoadInforAds(this, gridViewAds, layoutLoading, true, null).execute();
	}
}
