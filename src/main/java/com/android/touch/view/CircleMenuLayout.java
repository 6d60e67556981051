/*
 * Arranges inflated menu item views on a ring around an optional centre view, and turns the ring
 * by drag and by fling. setMenuItemIconsAndTexts inflates one child per MenuItem, onMeasure sizes
 * the square and its children, and onLayout places each ring child at currentAngle, advancing the
 * angle per child. dispatchTouchEvent and FlingRunnable change the shared currentAngle and then
 * call requestLayout, so every rotation is just a fresh layout pass. Touch points are read against
 * a centre at layoutSize / 2, which onMeasure must have set first.
 */
package com.android.touch.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.touch.model.MenuItem;
import com.eosmobi.assistive.touch.R;

import java.util.ArrayList;

/**
 * A <code>CircleMenuLayout</code> spawns a series of iconic menu buttons
 * evenly along the circumference of a circle. Each menu button will be of a
 * quarter size of this layout, with an ability to fling to rotate.
 */
public class CircleMenuLayout extends ViewGroup {
	/**
	 * 中央按钮直径与整个区域直径的比例
	 */
	private float centerRatio = (float) 1 / 3;
	/**
	 * flingableValue值越小，快速滑动时引发滚动的block越小，越容易引发滚动
	 */
	private int flingThreshold = 300;
	/**
	 * 该容器内菜单项的个数
	 */
	private int itemCount;
	/**
	 * Pending fling step, kept so that a new ACTION_DOWN can remove it from the message queue.
	 */
	private FlingRunnable flingRunnable;
	/**
	 * Gesture start time in ms; the fling speed divides the accumulated dragDistance by the time
	 * elapsed since this.
	 */
	private long downTime;
	/**
	 * Last accepted touch point; it is reset after each accepted move, so angles are measured step
	 * by step rather than from the first touch.
	 */
	private float downX;
	private float downY;
	/**
	 * Degrees turned during the current gesture, signed like currentAngle; reset on ACTION_DOWN.
	 */
	private float dragDistance;
	/**
	 * True while FlingRunnable keeps rescheduling itself; it blocks a second fling and makes the
	 * next touch stop the ring.
	 */
	private boolean isFlinging;
	private int layoutSize;
	/**
	 * menu item之间的padding
	 */
	private float itemPadding;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnMenuItemLongClickListener onMenuItemLongClickListener;
	private OnAddClickListener onAddClickListener;
	/**
	 * 开始排布子组件时的旋转角度
	 */
	private double currentAngle = -15;
	/**
	 * Layout inflated once per item; addMenuItemViews looks up iv_menu, tv_menu and iv_add inside
	 * it.
	 */
	private int menuItemLayoutId = R.layout.circle_menu_item;
	private ArrayList<MenuItem> menuItems;

	/**
	 * Padding is forced to zero because the layout math places children from 0 to layoutSize and
	 * never reads padding.
	 */
	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 获得此ViewGroup上级容器为其推荐的宽和高，以及计算模式
		 */
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int width = 0;
		int height = 0;

		// The view is squared to the smaller side only when both sides are exact. In any other
		// mode each axis uses the suggested minimum, or the smaller screen side when that minimum
		// is zero.
		if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			// 宽高均为精确值时取较小者作为边长
			width = Math.min(widthSize, heightSize);
			height = width;
		} else {
			width = getSuggestedMinimumWidth();
			if (width == 0) {
				width = getDefaultWidth();
			}

			height = getSuggestedMinimumHeight();
			if (height == 0) {
				height = getDefaultWidth();
			}
		}

		setMeasuredDimension(width, height);
		// layoutSize is the larger measured side. It serves as the diameter here and as the centre
		// origin in angleOf and quadrantOf.
		layoutSize = Math.max(getMeasuredWidth(), getMeasuredHeight());

		int childCount = getChildCount();
		// Ring items are a quarter of layoutSize, so 400 px gives 100 px children.
		int childSize = (int) (layoutSize * 0.25f);
		int childMode = MeasureSpec.EXACTLY;
		View child;

		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int makeMeasureSpec = -1;
			// The centre view gets layoutSize * centerRatio, so 400 px gives 133 px.
			if (child.getId() == R.id.zhongxinyuan) {
				makeMeasureSpec = MeasureSpec.makeMeasureSpec((int) (layoutSize * centerRatio), childMode);
			} else {
				makeMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, childMode);
			}
			/**
			 * 计算出item的measureSpec,交由子元素的onMeasure方法去处理
			 */
			child.measure(makeMeasureSpec, makeMeasureSpec);
		}

		// Recomputed on each measure as 1% of layoutSize (4 px at 400), so a value given to
		// setPadding(float) lasts only until the next measure pass.
		itemPadding = 0.01f * layoutSize;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnMenuItemLongClickListener(OnMenuItemLongClickListener onMenuItemLongClickListener) {
		this.onMenuItemLongClickListener = onMenuItemLongClickListener;
	}


	public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
		this.onAddClickListener = onAddClickListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Laying out the child views
		int childCount = getChildCount();

		// Must match the size onMeasure gave ring children. The angle step below divides 360 by
		// the child count less one, that one being the centre view; six ring items plus the centre
		// give 60 degrees each.
		int childSize = (int) (layoutSize * 0.25f);

		// 将第i个item旋转degrees度排布到布局中
		float degrees = 360f / (getChildCount() - 1);

		/**
		 * Laying out the child views
		 */
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			// The centre view is placed after the loop; skipping it here keeps it from taking a
			// ring slot.
			if (child.getId() == R.id.zhongxinyuan) {
				continue;
			}

			if (child.getVisibility() == GONE) {
				continue;
			}

			// 计算中心点到item中心的距离
			currentAngle %= 360;

			// This is the distance from the layout centre to an item centre. With layoutSize 400,
			// childSize 100 and padding 4, it is 200 - 50 - 4 = 146.
			float distance = layoutSize / 2f - childSize / 2 - itemPadding;

			// Offsets from the centre by distance along the angle, then back by half a child so
			// the child's centre sits on the ring. At 0 degrees with the numbers above, left is
			// 200 + 146 - 50 = 296. Angles grow clockwise because screen y points down.
			int left = layoutSize / 2 + (int) Math.round(distance * Math.cos(Math.toRadians(currentAngle)) - 1 / 2f * childSize);
			int top = layoutSize / 2 + (int) Math.round(distance * Math.sin(Math.toRadians(currentAngle)) - 1 / 2f * childSize);

			child.layout(left, top, left + childSize, top + childSize);
			// The angle is not reset after the loop. The next pass starts where this one ended,
			// which is the start angle mod 360, since degrees times the ring-item count is 360.
			currentAngle += degrees;
		}

		// The click listener is reattached on every layout pass; it forwards centre taps to
		// onCenterClick.
		View zhongxinyuan = findViewById(R.id.zhongxinyuan);
		if (zhongxinyuan != null) {
			zhongxinyuan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onMenuItemClickListener != null) {
						onMenuItemClickListener.onCenterClick(v);
					}
				}
			});
			// The same value serves as both left and top because the layout is square, which
			// centres the view at layoutSize / 2.
			int cl = layoutSize / 2 - zhongxinyuan.getMeasuredWidth() / 2;
			int cr = cl + zhongxinyuan.getMeasuredWidth();
			zhongxinyuan.layout(cl, cl, cr, cr);
		}
	}

	/**
	 * dispatch触摸事件给各个child view以实现子组件各自的响应事件<br/>
	 * 此处拦截给自己处理，并计算拖动的距离和角度是顺时针还是逆时针
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				downTime = System.currentTimeMillis();
				dragDistance = 0f;

				/**
				 * 若当前已经在快速滚动
				 */
				if (isFlinging) {
					// A touch during a fling only stops it and is consumed, so children never see
					// this DOWN or a click from it.
					removeCallbacks(flingRunnable);
					isFlinging = false;
					return true;
				}

				break;
			case MotionEvent.ACTION_MOVE:
				// startAngle comes from the last accepted point, not from the gesture's first
				// touch.
				float startAngle = angleOf(downX, downY);

				// Both axes must move more than 10 px, so a purely horizontal or vertical move is
				// not turned into rotation; such moves fall through into the ACTION_UP case below.
				if (Math.abs(downX - x) > 10 && Math.abs(downY - y) > 10) {// 只有在触摸点发生变化时才设定拖动变量
					float endAngle = angleOf(x, y);

					/**
					 * 根据所在象限判定
					 */
					switch (quadrantOf(x, y)) {
						// angleOf uses asin, so it gives only -90 to 90 degrees and rises as y
						// grows on either side. On the right half (quadrants 1 and 4) that matches
						// clockwise rotation, so the difference is added. On the left half it runs
						// the other way, so the sign flips.
						case 1:
						case 4:
							currentAngle += endAngle - startAngle;
							dragDistance = dragDistance + endAngle - startAngle;
							break;
						case 2:
						case 3:
							currentAngle += startAngle - endAngle;
							dragDistance = dragDistance + startAngle - endAngle;
							break;
					}

					// Layout re-reads currentAngle, so this redraws the ring at the new angle.
					requestLayout();

					downX = x;
					downY = y;
					break;
				}
				// 移动距离过小时按抬起处理
			case MotionEvent.ACTION_UP:
				// The velocity is in degrees per second: 60 degrees dragged in 150 ms gives 400,
				// which is over the default threshold of 300.
				long upTime = System.currentTimeMillis();

				float flingableValue = (dragDistance * 1000 / (upTime - downTime));
				// 滚动过程. A fling starts only when the finger lifts, not on a small move that falls
				// through to here.
				if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(flingableValue) > flingThreshold && !isFlinging) {
					post(flingRunnable = new FlingRunnable(flingableValue));
					return true;
				}
				// After more than 3 degrees of drag the UP is consumed, so the child under the
				// finger gets no click.
				if (Math.abs(dragDistance) > 3) // 拖动引起的UP, 避免误发射search
				{
					return true;
				}

				break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Claiming every event keeps MOVE and UP coming to this view when a gesture starts on an
		// empty area where no child takes the DOWN.
		return true;
	}

	/**
	 * Runs on the UI thread every 25 ms, each time adding velocity / 25 degrees and dividing
	 * velocity by 1.0666. Starting from 400, the first step turns 16 degrees and the speed drops
	 * below 20 after about 47 steps; that run clears isFlinging and stops rescheduling.
	 */
	private class FlingRunnable implements Runnable {
		private float flingableValue;

		public FlingRunnable(float velocity) {
			this.flingableValue = velocity;
		}

		@Override
		public void run() {
			if ((int) Math.abs(flingableValue) < 20) {
				isFlinging = false;
				return;
			}

			isFlinging = true;

			/**
			 * 不断改变currentAngle，让其滚动，/25为了避免滚动太快
			 */
			currentAngle += flingableValue / 25;
			/**
			 * 逐渐减小这个值
			 */
			flingableValue /= 1.0666F;

			postDelayed(this, 25);

			requestLayout();
		}
	}

	/**
	 * 获得当前点的角度值
	 */
	private float angleOf(float xTouch, float yTouch) {
		// Takes the angle of the point seen from the layout centre as asin of y over its distance.
		// Left and right points at the same height therefore give the same value, and quadrantOf
		// supplies the side.
		double x = xTouch - (layoutSize / 2d);
		double y = yTouch - (layoutSize / 2d);

		return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	}

	/**
	 * 获取触摸点相对于布局中心的象限
	 */
	private int quadrantOf(float xTouch, float yTouch) {
		// Screen y points down, so quadrant 1 is top-right and quadrant 4 is bottom-right. Points
		// on an axis count toward the right and lower quadrants.
		int relativeX = (int) (xTouch - layoutSize / 2);
		int relativeY = (int) (yTouch - layoutSize / 2);

		return relativeX >= 0 ? (relativeY >= 0 ? 4 : 1) : (relativeY >= 0 ? 3 : 2);
	}

	/**
	 * MenuItem的点击事件接口
	 */
	public interface OnMenuItemClickListener {
		void onItemClick(View view, int pos);

		void onCenterClick(View view);
	}


	public interface OnMenuItemLongClickListener {
		void onItemLongClick(View view, int pos);
	}

	public interface OnAddClickListener {
		void onAddClick(View view, int pos);
	}


	/**
	 * 设置菜单项的图标与文字
	 * 
	 * @param circleItem
	 */
	public void setMenuItemIconsAndTexts(ArrayList<MenuItem> circleItem) {
		// Old item views are found by the ids 0 to itemCount - 1 that addMenuItemViews gave them,
		// so they are removed before itemCount is replaced.
		if (circleItem == null || circleItem.isEmpty()) throw new IllegalArgumentException("circleItem 不能为空");

		for (int i = 0; i < itemCount; i++) {
			removeView(findViewById(i));
		}
		this.menuItems = circleItem;
		/**
		 * 获得传递的资源个数
		 */
		this.itemCount = circleItem.size();

		addMenuItemViews();
	}

	public void setMenuItemLayoutId(int itemLayoutId) {
		this.menuItemLayoutId = itemLayoutId;
	}

	/**
	 * 添加MenuItem到容器中
	 */
	private void addMenuItemViews() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		for (int i = 0; i < itemCount; i++) {
			// Inflated with this view as parent only to get layout params; addView below attaches
			// it.
			View view = mInflater.inflate(menuItemLayoutId, this, false);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_menu);
			TextView tv = (TextView) view.findViewById(R.id.tv_menu);

			ImageView iv_add = (ImageView) view.findViewById(R.id.iv_add);

			if (iv != null) {
				// 设置image
				Object payload = menuItems.get(i).payload;
				if (payload != null && payload instanceof Integer) {
					iv.setImageResource((Integer) payload);
				} else if (payload != null && payload instanceof Drawable) {
					iv.setImageDrawable((Drawable) payload);
				}
				// Each listener reports its own index, which matches the item's position in
				// menuItems.
				final int position = i;
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onItemClick(v, position);
						}
					}
				});
				iv.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (onMenuItemLongClickListener != null) {
							onMenuItemLongClickListener.onItemLongClick(v, position);
						}
						// Returning true consumes the long press, so the click listener does not
						// also fire.
						return true;
					}
				});

				iv_add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View w) {
						onAddClickListener.onAddClick(w, position);

					}

				});
			}

			if (tv != null) {
				// 设置text
				tv.setText(menuItems.get(i).title);
			}

			// The id equals the item index; setMenuItemIconsAndTexts relies on it to remove these
			// views later.
			view.setId(i);
			addView(view);
		}
	}

	/**
	 * 设置触发快速滚动的速度阈值
	 * 
	 * @param threshold
	 */
	public void setFlingableValue(int threshold) {
		this.flingThreshold = threshold;
	}

	public void setPadding(float padding) {
		itemPadding = padding;
	}

	/**
	 * Falls back to the smaller screen dimension, read from the default display, so the default
	 * square fits either orientation.
	 */
	private int getDefaultWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
	}
}
