// Stand-in for RRelativeLayout of RWidgetHelper (com.ruffian.library:RWidgetHelper), which is not served: a plain
// RelativeLayout, used where the layouts and dialogs name it.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Its shape and state attributes go unread here, unlike RWidgetHelper's, which draws them.
 */
public class RRelativeLayout extends RelativeLayout {
    public RRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
