/*
 * Shows one history record in a bottom popup as tall as the screen, filling labels and result
 * icons from the record held by the Builder. withRecord stores the record, build passes the
 * Builder to the constructor, and the init block reads it once through getRecord. Changing the
 * Builder afterwards does not update a dialog that is already built. The close icon dismisses the
 * popup through the companion helper.
 */
package com.dalvotor.healthymeasure.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ruffian.library.widget.RRelativeLayout
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.bean.HistoryRecordBean
import razerdp.basepopup.BasePopupWindow
import unnamed.DateFormatUtil

@SuppressLint("NonConstantResourceId")
class HistoryRecordDetailsDialog(context: Context, builder: Builder) :
    BasePopupWindow(context) {

    init {
        setContentView(createPopupById(R.layout.dialog_history_details))

        findViewById<ImageView>(R.id.iv_dialog_close).setOnClickListener{ view -> dismissDialog(this, view) }

        // With no record the whole block is skipped, and the layout keeps the texts and
        // visibilities it was inflated with.
        builder.getRecord()?.apply {
            // recordTye 1 means blood oxygen, and any other value, null included, is treated as
            // heart rate; the same test picks the unit and the panel below.
            findViewById<TextView>(R.id.tv_details_name).text =
                if (recordTye == 1) context.resources.getString(R.string.blood_oxygen_saturation) else context.resources.getString(
                    R.string.heart_rate
                )
            // A null time is formatted as 0L.
            findViewById<TextView>(R.id.tv_details_time).text = DateFormatUtil.formatTime(time ?: 0L)
            // The unit follows the value directly: "98" with type 1 gives "98%", and "72" with
            // type 0 gives "72bpm".
            findViewById<TextView>(R.id.tv_details_result).text =
                recordNumber + if (recordTye == 1) "%" else "bpm"
            val rlHeart = findViewById<RRelativeLayout>(R.id.rl_detail_heart)
            val rlOxygen = findViewById<RRelativeLayout>(R.id.rl_detail_oxygen)
            val details = findViewById<TextView>(R.id.tv_details_bottom)

            val ivHeartErrLow = findViewById<ImageView>(R.id.iv_heart_err_low)
            val ivHeartNormal = findViewById<ImageView>(R.id.iv_heart_normal)
            val ivHeartErrHigh = findViewById<ImageView>(R.id.iv_heart_err_high)

            val ivOxygenErr = findViewById<ImageView>(R.id.iv_oxygen_err)
            val ivOxygenNormal = findViewById<ImageView>(R.id.iv_oxygen_normal)
            // One panel is GONE so it takes no space, while the icons inside a panel use INVISIBLE
            // so their slots keep their place.
            if (recordTye == 1) {
                rlHeart.visibility = View.GONE
                rlOxygen.visibility = View.VISIBLE

                // Oxygen has two states: 0 is normal, and every other value, null included, is
                // shown as an error.
                when (recordResultType) {
                    0 -> {
                        details.text = context.getString(R.string.mesure_result_normal)
                        ivOxygenErr.visibility = View.INVISIBLE
                        ivOxygenNormal.visibility = View.VISIBLE
                    }
                    else -> {
                        details.text = context.getString(R.string.mesure_result_err)
                        ivOxygenErr.visibility = View.VISIBLE
                        ivOxygenNormal.visibility = View.INVISIBLE
                    }
                }
            } else {
                rlHeart.visibility = View.VISIBLE
                rlOxygen.visibility = View.GONE
                // Heart rate has three states: 0 is normal, 1 is low, and anything else, such as 2
                // or null, is high. Exactly one of the three icons stays visible.
                when (recordResultType) {
                    0 -> {
                        details.text = context.getString(R.string.mesure_result_normal)
                        ivHeartErrLow.visibility = View.INVISIBLE
                        ivHeartNormal.visibility = View.VISIBLE
                        ivHeartErrHigh.visibility = View.INVISIBLE
                    }
                    1 -> {
                        details.text = context.getString(R.string.mesure_result_err_low)
                        ivHeartErrLow.visibility = View.VISIBLE
                        ivHeartNormal.visibility = View.INVISIBLE
                        ivHeartErrHigh.visibility = View.INVISIBLE
                    }
                    else -> {
                        details.text = context.getString(R.string.mesure_result_err_high)
                        ivHeartErrLow.visibility = View.INVISIBLE
                        ivHeartNormal.visibility = View.INVISIBLE
                        ivHeartErrHigh.visibility = View.VISIBLE
                    }
                }
            }

        }

        // The popup spans the display height, so the c_66000000 background covers the screen while
        // the content sits at the bottom.
        setHeight(getScreenHeight(context))
        setBackgroundColor(context.resources.getColor(R.color.c_66000000))
        setPopupGravity(Gravity.BOTTOM)
    }

    /**
     * Reads the pixel height of the default display through the window manager. The context is
     * cast to Activity, so it must be one.
     */
    fun getScreenHeight(context: Context): Int {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        return  displayMetrics.heightPixels
    }

    class Builder(val context: Context) {
        private var historyRecord: HistoryRecordBean? = null


        fun getRecord(): HistoryRecordBean? {
            return historyRecord
        }

        /**
         * 增加历史记录查询信息
         */
        fun withRecord(historyRecord: HistoryRecordBean): Builder {
            this.historyRecord = historyRecord
            return this
        }

        fun build(): HistoryRecordDetailsDialog {
            return HistoryRecordDetailsDialog(context, this)
        }
    }

    companion object {
        /**
         * Dismisses the given dialog; the close icon's listener calls it.
         */
        fun dismissDialog(dialog: HistoryRecordDetailsDialog, v: View) {
            dialog.dismiss()
        }
    }
}
