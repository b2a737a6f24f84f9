/*
 * Holds a mutable list of history records that starts empty rather than null.
 */
package com.dalvotor.healthymeasure.bean

class HistoryRecordListBean {
    var list: MutableList<HistoryRecordBean> = ArrayList()
}
