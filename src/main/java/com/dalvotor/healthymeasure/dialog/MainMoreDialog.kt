/*
 * Small popup aligned to an anchor view, with share and description entries. Each entry dismisses
 * the popup first and then starts its screen. The Builder only supplies the context for build.
 */
package com.dalvotor.healthymeasure.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import com.ruffian.library.widget.RLinearLayout
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.activity.DescriptionActivity
import razerdp.basepopup.BasePopupWindow
import androidx.core.app.ShareCompat

/**
 * 主页面功能弹窗
 *
 */
class MainMoreDialog(context: Context, builder: Builder) : BasePopupWindow(context) {

    init {
        setContentView(createPopupById(R.layout.dialog_main_more))

        findViewById<RLinearLayout>(R.id.ll_share).setOnClickListener { v ->
            onShareClick(this, context, v)
        }
        findViewById<RLinearLayout>(R.id.ll_direction).setOnClickListener { v ->
            onDirectionClick(this, context, v)
        }
        setClipChildren(false)
        // The popup is placed below the anchor, and the fully transparent background leaves the
        // screen behind undimmed.
        setPopupGravity(GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM)
        setBackgroundColor(context.resources.getColor(R.color.c_00000000))
    }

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
            dialog.dismiss()
            // Opens DescriptionActivity after the popup has closed.
            context.startActivity(Intent(context, DescriptionActivity::class.java))
        }

        /**
         * 分享功能
         */
        fun onShareClick(dialog: MainMoreDialog, context: Context, view: View) {
            dialog.dismiss()
            // The context is cast to Activity for ShareCompat, so the dialog must be built from
            // one. It sends a fixed plain-text link through the system chooser, titled
            // share_title.
            ShareCompat.IntentBuilder(context as Activity)
                .setType("text/plain")
                .setChooserTitle(context.getString(R.string.share_title))
                .setText("https://portal.example/measure/index.html")
                .startChooser()
        }
    }
}
