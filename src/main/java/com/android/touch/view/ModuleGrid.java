/*
 * GridView that measures to its full content height and draws the selected child last, so it
 * appears above its neighbours.
 */
package com.android.touch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class ModuleGrid extends GridView {
	private int selectedIndex = 0;

	public ModuleGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, and AT_MOST lets the
		// grid grow to fit all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void setChildrenDrawingOrderEnabled(boolean enabled) {
		super.setChildrenDrawingOrderEnabled(enabled);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Swaps the selected child with the last drawing slot. With five children and the
		// selection at visible index 1, slot 1 returns 4 and slot 4 returns 1.
		selectedIndex = getSelectedItemPosition() - getFirstVisiblePosition();
		if (selectedIndex >= 0) {
			if (i == childCount - 1) {
				if (selectedIndex > i) {
					selectedIndex = i;
				}

				return selectedIndex;
			}
			if (i == selectedIndex) {
				return childCount - 1;
			}

		}
		return i;
	}

}
