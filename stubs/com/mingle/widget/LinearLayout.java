// Stand-in for the reveal library's LinearLayout: a plain LinearLayout usable from XML.
package com.mingle.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {
    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
