/*
 * A View subclass with a one-argument constructor and no overrides.
 */
package com.syrovio.echo;

import android.content.Context;
import android.view.View;

public class HorizontalListView extends View {

	public HorizontalListView(Context context) {
		super(context);
	}
}
