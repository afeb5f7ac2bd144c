/*
 * The drawables are found once in the constructor, by name, and their resource ids back every
 * later call. getItem returns the id at a position, and getItemId returns the position itself.
 */
package com.ixdador.cascade.photo.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the numbered drawables prefix1, prefix2, ... in order, as many as exist: position p is
 * prefix(p + 1). The sticker gallery uses cm_sticker_, the frame grid frm_.
 */
public class StickerGalleryAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<Integer> resIds = new ArrayList<Integer>();

	public StickerGalleryAdapter(Context context) {
		this(context, "cm_sticker_");
	}

	public StickerGalleryAdapter(Context context, String prefix) {
		this.context = context;
		int id;
		// getIdentifier answers 0 for a missing name, which ends the loop, so with prefix3 absent,
		// prefix4 and later are never shown.
		while ((id = context.getResources().getIdentifier(prefix + (resIds.size() + 1), "drawable",
				context.getPackageName())) != 0) {
			resIds.add(id);
		}
	}

	@Override
	public int getCount() {
		return resIds.size();
	}

	@Override
	public Object getItem(int position) {
		return resIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled ImageView is reused, and only its image is replaced.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setImageResource(resIds.get(position));
		return imageView;
	}
}
