/*
 * Lists saved measurement records. loadHistoryRecords decodes the JSON string stored under
 * MyApplication.saveDataKey, initView passes the result to HistoryAdapter, and tapping a row opens
 * a HistoryRecordDetailsDialog for that record. The adapter styles each row as heart rate or blood
 * oxygen and shows a normal or abnormal result from the record's codes.
 */
package com.dalvotor.healthymeasure.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvotor.healthymeasure.MyApplication
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.bean.HistoryRecordBean
import com.dalvotor.healthymeasure.bean.HistoryRecordListBean
import com.dalvotor.healthymeasure.dialog.HistoryRecordDetailsDialog
import com.google.gson.Gson
import unnamed.DateFormatUtil
import unnamed.PreferenceStore

/**
 * 历史记录
 */
class HistoryRecordActivity : BaseActivity() {
    /**
     * Set in initView; null until then.
     */
    var rvHistory: RecyclerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_record)
        initView()
    }

    fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        rvHistory = findViewById(R.id.rv_history)
        rvHistory?.layoutManager = LinearLayoutManager(this)
        val historyAdapter = HistoryAdapter()
        rvHistory?.adapter = historyAdapter
        // Loaded once on create; records saved afterwards appear only when the screen is opened
        // again.
        val data = loadHistoryRecords()
        historyAdapter.setList(data)
        historyAdapter.setOnItemClickListener { _, _, position ->
            val recordBean: HistoryRecordBean = historyAdapter.data[position]
            val dialog = HistoryRecordDetailsDialog.Builder(historyAdapter.context)
                .withRecord(recordBean)
                .build()
            dialog.showPopupWindow()
        }
    }

    /**
     * A missing or empty string gives an empty list; otherwise the stored order is kept, and
     * malformed JSON makes Gson throw, which is not caught here.
     */
    fun loadHistoryRecords(): MutableList<HistoryRecordBean> {
        val result = mutableListOf<HistoryRecordBean>()
        val saveDataStr = PreferenceStore.getString(MyApplication.saveDataKey)
        if (!TextUtils.isEmpty(saveDataStr)) {
            val recordList = Gson().fromJson(saveDataStr, HistoryRecordListBean::class.java)
            for (record in recordList.list) {
                result.add(record)
            }
        }
        return result
    }


    /**
     * Rows are recycled, so each branch of convert sets both the shown and the hidden view of
     * every pair it toggles.
     */
    class HistoryAdapter : BaseQuickAdapter<HistoryRecordBean, BaseViewHolder>(
        R.layout.item_history_adapter
    ) {
        override fun convert(holder: BaseViewHolder, item: HistoryRecordBean) {
            holder.setText(R.id.iv_history_num, item.recordNumber)
            // A null time is treated as 0, the start of the epoch.
            val recordDate = DateFormatUtil.formatDate(item.time ?: 0L)
            val today = DateFormatUtil.formatDate(System.currentTimeMillis())
            // The same formatted date string as now means the record is from today, and the today
            // label replaces the date.
            holder.setText(
                R.id.tv_data,
                if (recordDate == today) context.resources.getString(R.string.today) else recordDate
            )
            // Time of day comes from the same timestamp, so a null time shows the time formatted
            // from 0.
            holder.setText(R.id.tv_history_time, DateFormatUtil.formatTime(item.time ?: 0L))
            // recordTye 0 is heart rate; any other value is drawn as blood oxygen.
            if (item.recordTye == 0) {
                holder.setText(R.id.iv_history_name, context.resources.getString(R.string.heart_rate)+"：")
                holder.setText(R.id.iv_history_num_unit, "bpm")
                holder.setBackgroundResource(R.id.iv_history_item, R.drawable.ic_history_heart_icon)
                holder.setVisible(R.id.rl_history_heart_bar, true)
                // The other kind's bar is hidden too, since a recycled row may have shown it.
                holder.setGone(R.id.rl_history_oxygen_bar, true)
                // Heart result codes: 0 is normal, 1 is slower, and any other value is faster.
                if (item.recordResultType == 0) {
                    // The result text is enabled for normal results and disabled for abnormal
                    // ones, in both record kinds.
                    holder.setEnabled(R.id.tv_history_result, true)
                    holder.setText(R.id.tv_history_result, context.resources.getString(R.string.normal))
                    holder.setVisible(R.id.iv_heart_normal, true)
                    holder.setGone(R.id.iv_heart_err_high, true)
                    holder.setGone(R.id.iv_heart_err_low, true)
                } else {
                    holder.setEnabled(R.id.tv_history_result, false)
                    if (item.recordResultType == 1) {
                        holder.setVisible(R.id.iv_heart_err_low, true)
                        holder.setGone(R.id.iv_heart_err_high, true)
                        holder.setText(R.id.tv_history_result, context.resources.getString(R.string.slower))
                    } else {
                        holder.setText(R.id.tv_history_result, context.resources.getString(R.string.faster))
                        holder.setVisible(R.id.iv_heart_err_high, true)
                        holder.setGone(R.id.iv_heart_err_low, true)
                    }
                    holder.setGone(R.id.iv_heart_normal, true)

                }
            } else {
                //血氧
                holder.setText(R.id.iv_history_name, context.resources.getString(R.string.blood_oxygen)+"：")
                holder.setText(R.id.iv_history_num_unit, "%")
                holder.setBackgroundResource(R.id.iv_history_item, R.drawable.ic_history_oxygen_icon)
                holder.setVisible(R.id.rl_history_oxygen_bar, true)
                holder.setGone(R.id.rl_history_heart_bar, true)
                // Oxygen treats only 1 as abnormal, so a code of 2 reads as faster for heart rate
                // but normal here.
                if (item.recordResultType != 1) {
                    holder.setEnabled(R.id.tv_history_result, true)
                    holder.setText(R.id.tv_history_result, context.resources.getString(R.string.normal))
                    holder.setVisible(R.id.iv_oxygen_normal, true)
                    holder.setGone(R.id.iv_oxygen_err, true)
                } else {
                    holder.setEnabled(R.id.tv_history_result, false)
                    holder.setText(R.id.tv_history_result, context.resources.getString(R.string.abnormal))
                    holder.setVisible(R.id.iv_oxygen_err, true)
                    holder.setGone(R.id.iv_oxygen_normal, true)
                }

            }
        }
    }
}
