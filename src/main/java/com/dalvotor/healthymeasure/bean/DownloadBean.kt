/*
 * Gson-mapped payload holding version, url, force flag and message, read from these JSON keys.
 */
package com.dalvotor.healthymeasure.bean

import com.google.gson.annotations.SerializedName

data class DownloadBean (
    @SerializedName("version") val version: String,
    @SerializedName("url") val url: String,
    @SerializedName("force") val force: Boolean,
    @SerializedName("msg") val msg: String
)
