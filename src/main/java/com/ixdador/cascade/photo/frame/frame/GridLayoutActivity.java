/*
 * Only a tap sets a result. The adapter is built with the frm_ prefix, so grid position 0 shows
 * frm_1 and is returned as 0.
 */
package com.ixdador.cascade.photo.frame.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdador.cascade.photo.frame.R;
import com.ixdador.cascade.photo.frame.adapter.StickerGalleryAdapter;

/**
 * The frame picker. It shows frm_1 to frm_56 in a grid; a tap on position p returns RESULT_OK with
 * "result" = p, the index into FrameActivity's frameResIds. Back returns nothing.
 */
public class GridLayoutActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_layout);

		GridView grid = (GridView) findViewById(R.id.frameGrid);
		grid.setAdapter(new StickerGalleryAdapter(this, "frm_"));
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent result = new Intent();
		result.putExtra("result", position);
		// setResult comes before finish so that this result is the one the caller receives.
		setResult(RESULT_OK, result);
		finish();
	}
}
