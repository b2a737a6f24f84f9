// Stand-in for RTextView of RWidgetHelper (com.ruffian.library:RWidgetHelper), which is not served: a
// TextView whose helper sets its normal background colour, the one member the app calls on it.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RTextView extends TextView {
    private final Helper helper = new Helper();

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Helper getHelper() {
        return helper;
    }

    public class Helper {
        public void setBackgroundColorNormal(int color) {
            // A plain background here, whereas the library keeps its corners and other states.
            setBackgroundColor(color);
        }
    }
}
