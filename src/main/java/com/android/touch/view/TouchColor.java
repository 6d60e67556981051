/*
 * RelativeLayout subclass with only the two inflation constructors, adding no behaviour of its
 * own.
 */
package com.android.touch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TouchColor extends RelativeLayout {

	public TouchColor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchColor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
