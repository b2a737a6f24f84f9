package com.dalvotor.healthymeasure

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.dalvotor.healthymeasure.activity.HistoryRecordActivity
import com.dalvotor.healthymeasure.bean.HistoryRecordBean
import com.dalvotor.healthymeasure.bean.HistoryRecordListBean
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DateFormatUtil.formatDate
import unnamed.DateFormatUtil.formatTime
import unnamed.PreferenceStore

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val marks = listOf(R.id.iv_heart_err_low, R.id.iv_heart_normal, R.id.iv_heart_err_high, R.id.iv_oxygen_err, R.id.iv_oxygen_normal)

    private fun marks(v: View) = marks.filter { v.findViewById<View>(it).isShown }

    private fun rec(type: Int, num: String, result: Int, at: Long = System.currentTimeMillis()) =
        HistoryRecordBean().apply { recordTye = type; recordNumber = num; recordResultType = result; time = at }

    private fun launch(vararg records: HistoryRecordBean): RecyclerView {
        if (records.isNotEmpty()) {
            val list = HistoryRecordListBean().apply { list.addAll(records) }
            PreferenceStore.putString(MyApplication.saveDataKey, Gson().toJson(list))
        }
        val rv = Robolectric.buildActivity(HistoryRecordActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.rv_history)
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView

    private fun open(rv: RecyclerView, i: Int): View {
        row(rv, i).performClick()
        idleFor(0)
        return latestPopup()
    }

    private fun close(popup: View) {
        popup.findViewById<View>(R.id.iv_dialog_close).performClick()
        idleFor(0)
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    private fun icon(row: View) = shadowOf(row.findViewById<View>(R.id.iv_history_item).background).createdFromResId

    @Test
    fun listShowsRecordsAndTapOpensDetails() {
        val now = System.currentTimeMillis()
        val old = now - 3 * 86_400_000L
        val rv = launch(rec(0, "72", 0, now), rec(1, "98", 0, old))
        assertEquals(listOf("Heart rate：", "72", "bpm", "Normal", "Today", formatTime(now)), shownTexts(row(rv, 0)))
        assertEquals(R.drawable.ic_history_heart_icon, icon(row(rv, 0)))
        assertEquals(listOf("Blood oxygen：", "98", "%", "Normal", formatDate(old), formatTime(old)), shownTexts(row(rv, 1)))
        assertEquals(R.drawable.ic_history_oxygen_icon, icon(row(rv, 1)))
        assertEquals(listOf(R.id.iv_oxygen_normal), marks(row(rv, 1)))

        val popup = open(rv, 1)
        val normal = app.getString(R.string.mesure_result_normal)
        assertEquals(listOf("Blood oxygen saturation", formatTime(old), "98%", normal), shownTexts(popup))
        assertEquals(listOf(R.id.iv_oxygen_normal), marks(popup))
        close(popup)
    }

    @Test
    fun nothingStoredShowsEmptyList() {
        assertEquals(0, launch().adapter!!.itemCount)
    }

    @Test
    fun rowsAndDetailsShowEachResult() {
        val rv = launch(rec(0, "72", 0), rec(0, "55", 1), rec(0, "120", 2), rec(1, "90", 1))
        val cases = listOf(
            Triple("Normal", R.id.iv_heart_normal, R.string.mesure_result_normal),
            Triple("Slower", R.id.iv_heart_err_low, R.string.mesure_result_err_low),
            Triple("Faster", R.id.iv_heart_err_high, R.string.mesure_result_err_high),
            Triple("Abnormal", R.id.iv_oxygen_err, R.string.mesure_result_err),
        )
        cases.forEachIndexed { i, (result, mark, details) ->
            val r = shownTexts(row(rv, i))
            assertEquals(result, r[3])
            assertEquals(i == 0, row(rv, i).findViewById<View>(R.id.tv_history_result).isEnabled)
            assertEquals(listOf(mark), marks(row(rv, i)))
            val popup = open(rv, i)
            assertTrue(shadowOf(app).latestPopupWindow.isShowing)
            val name = if (i < 3) "Heart rate" else "Blood oxygen saturation"
            assertEquals(listOf(name, r[5], r[1] + r[2], app.getString(details)), shownTexts(popup))
            assertEquals(listOf(mark), marks(popup))
            close(popup)
        }
    }
}
