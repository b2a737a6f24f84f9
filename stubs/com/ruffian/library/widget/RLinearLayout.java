// Stand-in for RLinearLayout of RWidgetHelper (com.ruffian.library:RWidgetHelper), which is not served: a plain
// LinearLayout, used where the layouts and dialogs name it.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Its shape and state attributes go unread here, unlike RWidgetHelper's, which draws them.
 */
public class RLinearLayout extends LinearLayout {
    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
