package com.syrovio.echo.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.syrovio.echo.AppConst;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the ad list as JSON, fills the shared adsList, and fills the grid with icons when show
 * is set.
 */
public class LoadInforAds extends AsyncTask<String, String, String> {
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// products JSONArray
	JSONArray table_ads = null;
	/**
	 * This list is shared across tasks. Each run replaces it at the start of doInBackground, and
	 * onPostExecute reads it.
	 */
	public static ArrayList<HashMap<String, String>> adsList;

	// url to get all products list
	private static String url_all_products;

	// ALL JSON node names
	public static final String TAG_TABLE_ADS = "table_ads";
	public static final String TAG_PID = "pid";
	public static final String TAG_NAME = "name";
	public static final String TAG_LINK = "link";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_SUCCESS = "success";
	Activity context;
	LazyAdapter adapter;
	GridView lv;
	FrameLayout layoutLoad;
	boolean show;

	/**
	 * With this constructor, show stays false and the view fields stay null, so onPostExecute
	 * leaves the screen alone.
	 */
	public LoadInforAds(Activity context) {
		this.context = context;
		// Both constructors set this static URL, so every instance reads the same value.
		url_all_products =
				AppConst.URL_SEVER + "/public_html/android_ads/get_all_ads.php";
	}

	public LoadInforAds(Activity context, GridView lv,
			FrameLayout layoutLoad, boolean show, LazyAdapter adapter) {
		super();
		this.context = context;

		this.lv = lv;
		this.layoutLoad = layoutLoad;
		this.show = show;
		this.adapter = adapter;

		url_all_products =
				AppConst.URL_SEVER + "/public_html/android_ads/get_all_ads.php";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * getting All products from url
	 * */
	@Override
	protected String doInBackground(String... urls) {
		adsList = new ArrayList<HashMap<String, String>>();

		// Building Parameters
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// getting JSON string from URL
		JSONObject json =
				jParser.makeHttpRequest(url_all_products, "GET", params);
		if (json == null) {
			// With no response, adsList stays as the empty list created above.
			return "";
		}
		// Check your log cat for JSON reponse
		Log.d("All Products: ", json.toString());

		try {

			// Checking for SUCCESS TAG
			int success = json.getInt(TAG_SUCCESS);

			if (success == 1) {
				// products found
				// Getting Array of Products
				table_ads = json.getJSONArray(TAG_TABLE_ADS);

				// looping through All Products
				String pakageName = context.getPackageName();
				// Entries whose link equals this app's package name are left out, so the app never
				// lists itself.
				for (int i = 0; i < table_ads.length(); i++) {
					JSONObject c = table_ads.getJSONObject(i);

					// Storing each json item in variable
					String id = c.getString(TAG_PID);
					String name = c.getString(TAG_NAME);
					String image = c.getString(TAG_IMAGE);
					String link = c.getString(TAG_LINK);
					// skip the ad that points to this app itself
					if (!link.equals(pakageName)) {
						// creating new HashMap

						HashMap<String, String> map =
								new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_PID, id);

						map.put(TAG_NAME, name);
						map.put(TAG_IMAGE, image);

						map.put(TAG_LINK, link);

						// adding HashList to ArrayList
						adsList.add(map);
					}
				}
			} else {
				// no products found
				context.runOnUiThread(new Runnable() {
					// doInBackground runs off the UI thread, so the Toast has to be posted to the
					// activity's thread.
					@Override
					public void run() {
						Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		} catch (JSONException e) {
			// On a parse error, entries added before the bad element stay in adsList.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Shows the loaded ads in the grid
	 * **/
	protected void onPostExecute(String file_urls) {
		try {
			if (show) {
				// With no ads, the grid and the loading layout keep their current visibility.
				if (adsList.size() == 0) {
					return;
				}
				lv.setVisibility(View.VISIBLE);
				layoutLoad.setVisibility(View.INVISIBLE);

				final String[] arr_link = new String[adsList.size()];
				String[] name = new String[adsList.size()];
				for (int i = 0; i < adsList.size(); i++) {
					// Icon URL = server base + icon folder + the image field of the ad.
					arr_link[i] =
							AppConst.URL_SEVER
									+ "/public_html/android_ads/image/icon/"
									+ adsList.get(i).get(TAG_IMAGE);
					name[i] = adsList.get(i).get(TAG_NAME);
				}

				// The cell is 32% of the screen width, and its height is 1.31 times that. For
				// witdhScreen = 1000 this gives 320 x 419.
				adapter =
						new LazyAdapter(context, arr_link, name,
								(int) (AllProductsActivity.witdhScreen * 0.32),
								(int) (AllProductsActivity.witdhScreen * 0.32 * 1.31));

				lv.setAdapter(adapter);
			}
		} catch (Exception e) {
		}
	}

}
