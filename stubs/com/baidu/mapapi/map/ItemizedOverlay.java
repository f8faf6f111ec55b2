// Stand-in for the Baidu map SDK's item overlay: populate() copies the subclass's items into its own list.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract T createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}
}
