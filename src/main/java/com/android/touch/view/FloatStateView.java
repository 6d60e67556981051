/*
 * Shows the floating touch button as a fixed 50 dp square icon. onDraw reads the icon index stored
 * under "icon" in the "touch" preferences, scales the matching drawable from iconResIds to the
 * view size, draws it at the origin and recycles it, so each frame decodes the image again.
 * setDragState only triggers a redraw, and all three drag-state branches draw the bitmap the same
 * way.
 */
package com.android.touch.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.android.touch.util.AppHelper;
import com.eosmobi.assistive.touch.R;

public class FloatStateView extends View {
	private Bitmap cachedBitmap;
	private Paint textPaint;

	public int width = AppHelper.dpToPx(50);
	public int height = AppHelper.dpToPx(50);

	private Paint tintPaint;

	private int dragState = 1;

	/**
	 * The stored preference value indexes this table directly, so it must lie from 0 to 15.
	 */
	private int[] iconResIds = { R.drawable.icon, R.drawable.icons1, R.drawable.icons2, R.drawable.icons3, R.drawable.icons4, R.drawable.icons5, R.drawable.icons6, R.drawable.icons7, R.drawable.icons8, R.drawable.icons9, R.drawable.icons10, R.drawable.icons11, R.drawable.icons12, R.drawable.icons13, R.drawable.icons14, R.drawable.icons15 };

	private SharedPreferences prefs;

	public FloatStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		enableLayerType();
	}

	public FloatStateView(Context context) {
		this(context, null);
		// onDraw reads prefs, and only this constructor assigns it.
		prefs = context.getSharedPreferences("touch", Context.MODE_PRIVATE);
	}

	public FloatStateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; the view is always width by height.
		setMeasuredDimension(width, height);
		initPaints();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int iconIndex = prefs.getInt("icon", 0);
		cachedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), iconResIds[iconIndex]), width, height, true);
		drawIcon(canvas, cachedBitmap);
		// Recycling right after drawing frees the scaled copy, so cachedBitmap must not be drawn
		// again.
		cachedBitmap.recycle();
	}

	private void drawIcon(Canvas canvas, Bitmap bitmap) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (dragState == 0) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		} else if (dragState == 1) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		} else {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}

	/**
	 * 初始化画笔
	 */
	public void initPaints() {
		tintPaint = new Paint();
		tintPaint.setColor(getResources().getColor(R.color.app_color_first));
		tintPaint.setAntiAlias(true);
		tintPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setFakeBoldText(true); // 笔粗加重
	}

	@SuppressLint("NewApi")
	private void enableLayerType() {
		try {
			// The software layer applies only from API 11 on; earlier releases skip it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDragState(int dragState) {
		this.dragState = dragState;
		invalidate();
	}

}
