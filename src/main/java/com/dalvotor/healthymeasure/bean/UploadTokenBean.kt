package com.dalvotor.healthymeasure.bean

/**
 * All fields are nullable and stay null until assigned.
 */
class UploadTokenBean {
    /**
     * 编号
     */
    var no: String? = null

    /**
     * 上传 token
     */
    var token: String? = null

    /**
     * 上传文件使用的 key
     */
    var key: String? = null
}
