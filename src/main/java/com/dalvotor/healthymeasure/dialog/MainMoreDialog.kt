package com.dalvotor.healthymeasure.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.ruffian.library.widget.RLinearLayout
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.activity.DescriptionActivity
import razerdp.basepopup.BasePopupWindow
import unnamed.qm

/**
 * 主页面功能弹窗
 *
 */
class MainMoreDialog(context: Context, builder: Builder) : BasePopupWindow(context) {

    init {
        b0(j(R.layout.dialog_main_more))

        n<RLinearLayout>(R.id.ll_share).setOnClickListener { v ->
            onShareClick(this, context, v)
        }
        n<RLinearLayout>(R.id.ll_direction).setOnClickListener { v ->
            onDirectionClick(this, context, v)
        }
        a0(false)
        h0(f.RELATIVE_TO_ANCHOR, 80)
        W(context.resources.getColor(R.color.c_00000000))
    }

    /**
     * Carries only the context and sets no options.
     */
    class Builder(val context: Context) {

        fun build(): MainMoreDialog {
            return MainMoreDialog(context, this)
        }

    }

    companion object {
        /**
         * 功能说明
         */
        fun onDirectionClick(dialog: MainMoreDialog, context: Context, view: View) {
            // The popup is closed before the next screen starts.
            dialog.k()
            context.startActivity(Intent(context, DescriptionActivity::class.java))
        }

        /**
         * 分享功能
         */
        fun onShareClick(dialog: MainMoreDialog, context: Context, view: View) {
            dialog.k()
            // Needs an Activity context, because any other Context fails the cast.
            qm.d(context as Activity)
                .m("text/plain")
                .o(context.getString(R.string.share_title))
                .n("https://portal.example/measure/index.html")
                .l(true)
                .k()
                .c()
        }
    }
}
