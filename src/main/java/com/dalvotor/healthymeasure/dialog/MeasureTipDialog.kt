/*
 * Bottom tip popup that only its confirm text can close, because outside taps and the back key are
 * disabled. Tapping the toggle text flips notTipChecked and swaps its check icon. On confirm, the
 * inverse of that flag is saved under MyApplication.showTipKey, the popup closes, and the
 * Builder's optional listener receives the click.
 */
package com.dalvotor.healthymeasure.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.dalvotor.healthymeasure.MyApplication
import com.dalvotor.healthymeasure.R
import razerdp.basepopup.BasePopupWindow
import unnamed.PreferenceStore

@SuppressLint("NonConstantResourceId")
class MeasureTipDialog(context: Context, builder: Builder) :
    BasePopupWindow(context) {
    /**
     * False until the user taps the not-tip text; each tap inverts it.
     */
    private var notTipChecked: Boolean = false

    init {
        setContentView(createPopupById(R.layout.dialog_measure_tip))

        findViewById<RTextView>(R.id.tv_know).setOnClickListener{ view -> onKnowClick(this, builder, view) }

        val notTip = findViewById<TextView>(R.id.tv_not_tip)
        notTip.setOnClickListener { view -> onNotTipClick(context, notTip, this, view) }

        setOutSideDismiss(false)
        setBackPressEnable(false)
        setClipChildren(false)
        setPopupGravity(Gravity.BOTTOM)
    }

    class Builder(val context: Context) {
        private var listener: View.OnClickListener? = null


        fun getListener(): View.OnClickListener? {
            return listener
        }

        /**
         * 增加按钮点击监听
         */
        fun withListener(listener: View.OnClickListener?): Builder {
            this.listener = listener
            return this
        }

        fun build(): MeasureTipDialog {
            return MeasureTipDialog(context, this)
        }
    }

    companion object {
        fun onKnowClick(dialog: MeasureTipDialog, builder: Builder, view: View) {
            // Saves the opposite of the checkbox: checking "not tip" saves false, and leaving it
            // unchecked saves true.
            PreferenceStore.putBoolean(MyApplication.showTipKey, !dialog.notTipChecked)
            dialog.dismiss()
            // The listener runs after dismissal and gets the confirm view. With no listener, only
            // the save and the dismiss happen.
            builder.getListener()?.onClick(view)
        }

        fun onNotTipClick(context: Context, notTip: TextView, dialog: MeasureTipDialog, view: View) {
            val notTipDrawableUnChecked =
                context.resources.getDrawable(R.drawable.ic_not_tip_unselect)
            val notTipDrawableChecked =
                context.resources.getDrawable(R.drawable.ic_not_tip_selected)
            // The icon is chosen from the state before the flip at the end: false shows the
            // selected icon and then becomes true.
            notTip.setCompoundDrawablesWithIntrinsicBounds(
                if (dialog.notTipChecked) notTipDrawableUnChecked else notTipDrawableChecked,
                null,
                null,
                null
            )
            dialog.notTipChecked = !dialog.notTipChecked
        }
    }
}
