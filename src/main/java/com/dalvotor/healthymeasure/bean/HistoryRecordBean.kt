/*
 * One measurement record: value text, kind, result category and timestamp, all nullable.
 */
package com.dalvotor.healthymeasure.bean

class HistoryRecordBean {
    var recordNumber: String? = null
    var recordTye: Int? = null
    var recordResultType: Int? = null
    var time: Long? = null
}
