/*
 * Keeps one overlay window for the floating button, shared app-wide through a lazily built
 * singleton. showFloatView adds the view once and afterwards only changes its visibility;
 * hideFloatView hides it; removeFloatView detaches it and drops it, so the next show builds a new
 * one. The LayoutParams are shared by the window and the touch listener: a drag rewrites params.x
 * and params.y and pushes them back to the window, while a tap opens MainActivity. The added flag
 * must stay in step with whether floatView is attached, since the add and remove calls depend on
 * it.
 */
package com.android.touch.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.android.touch.activity.MainActivity;
import com.android.touch.view.FloatStateView;

/**
 * Holds the floating button in an overlay window. Dragging moves the window; a tap opens the
 * circle menu.
 */
public class FloatWindowController {
    private static FloatWindowController instance;
    private Context context;
    private WindowManager windowManager;
    private LayoutParams params;
    private FloatStateView floatView;
    /**
     * True only between addView and removeView; show uses it to choose between addView and a
     * visibility change, and remove uses it so removeView is never called on a detached view.
     */
    private boolean added;

    private FloatWindowController(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new LayoutParams();
        params.type = LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // and the drag code adds raw pixel deltas to them.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
    }

    public static synchronized FloatWindowController getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds an activity, and its
            // startActivity call needs FLAG_ACTIVITY_NEW_TASK.
            instance = new FloatWindowController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shows nothing while the user has turned touch off (pref is_hide_touch).
     */
    public void showFloatView() {
        // A pref that was never written counts as false, so the view shows.
        if (context.getSharedPreferences("touch", Context.MODE_PRIVATE).getBoolean("is_hide_touch", false)) {
            return;
        }
        if (!added) {
            if (floatView == null) {
                floatView = createFloatView();
            }
            windowManager.addView(floatView, params);
            added = true;
        } else {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the view out of the window and forgets it, so the next show builds a fresh one that
     * draws the current icon.
     */
    public void removeFloatView() {
        if (added) {
            windowManager.removeView(floatView);
            added = false;
        }
        floatView = null;
    }

    private FloatStateView createFloatView() {
        final FloatStateView view = new FloatStateView(context);
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downRawX, downRawY;
            private int downX, downY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        // The window position at touch-down is the base for the whole gesture, and
                        // each move adds the total offset from the down point, so moves never pile
                        // up rounding.
                        downX = params.x;
                        downY = params.y;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downRawX;
                        float dy = event.getRawY() - downRawY;
                        // Once past the slop, the gesture stays a drag even if the finger comes
                        // back near its start. With a slop of 8 px, a move of dx = 10 starts
                        // dragging and shifts the window by the full 10, not 2.
                        if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            dragging = true;
                            view.setDragState(0);
                            params.x = downX + (int) dx;
                            params.y = downY + (int) dy;
                            windowManager.updateViewLayout(view, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setDragState(1);
                        // A tap is a gesture that never left the slop, and only a tap opens the
                        // menu.
                        if (!dragging) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                }
                // Consuming every event keeps the whole gesture on this view, which the MOVE and
                // UP cases need.
                return true;
            }
        });
        return view;
    }
}
