package com.dalvotor.healthymeasure.bean

import unnamed.cm0

/**
 * All four fields are non-null and have no default values.
 */
data class DownloadBean (
    @cm0("version") val version: String,
    @cm0("url") val url: String,
    @cm0("force") val force: Boolean,
    @cm0("msg") val msg: String
)
