/*
 * A blank entry only shows a toast and leaves the screen open. Otherwise the text is measured with
 * the same Paint that draws it, so the bitmap fits the text plus a shadow margin on every side.
 * The sticker goes to FrameActivity through its static addSticker before finish.
 */
package com.ixdador.cascade.photo.frame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdador.cascade.photo.frame.frame.FrameActivity;

/**
 * Text entry. Done draws the typed text onto a transparent bitmap just big enough for it and hands
 * it to FrameActivity.addSticker. It sets no RESULT_OK, since FrameActivity would then open this
 * screen again.
 */
public class TextActivity extends Activity implements View.OnClickListener {

	static final float TEXT_SIZE = 64f;
	static final float SHADOW_RADIUS = 3f;

	private EditText textInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		textInput = (EditText) findViewById(R.id.text_input);
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = textInput.getText().toString();
		if (text.trim().length() == 0) {
			Toast.makeText(this, "Enter some text", Toast.LENGTH_SHORT).show();
			return;
		}
		// White with a dark shadow reads on light and dark photos alike.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(SHADOW_RADIUS, 0, 0, Color.BLACK);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// The margin is twice the shadow radius so the blur is not cut at the edges: text 200
		// pixels wide gives a bitmap 212 wide.
		float margin = 2 * SHADOW_RADIUS;
		int width = (int) Math.ceil(paint.measureText(text) + 2 * margin);
		int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * margin);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The ascent is negative, so a baseline at margin - ascent puts the tops of the glyphs at
		// the margin and ends the descent one margin above the bottom.
		new Canvas(bitmap).drawText(text, margin, margin - metrics.ascent, paint);
		FrameActivity.addSticker(bitmap);
		finish();
	}
}
