/*
 * Runs at process start: keeps the instance in the companion, then initializes MMKV,
 * PreferenceStore, DisplayConfig with centered gravity and AppContextHolder in that order; the
 * companion also holds storage keys.
 */
package com.dalvotor.healthymeasure

import android.app.Application
import android.view.Gravity
import com.tencent.mmkv.MMKV
import unnamed.AppContextHolder
import unnamed.DisplayConfig
import unnamed.PreferenceStore

class MyApplication : Application() {

    companion object {
        /**
         * Assigned first in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application: MyApplication

        /** 是否显示测试提示 */
        val showTipKey: String = "SHOW_TIP_MEASURE"

        /** 测试数据保存 */
        val saveDataKey: String = "SAVE_DATA"
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        initLibraries()
    }

    /**
     * 初始化第三方库
     */
    fun initLibraries() {
        // MMKV：高性能的Key-Value存储方案，适合替代SharedPreferences
        MMKV.initialize(this)
        PreferenceStore.init()
        initUiSettings()
        AppContextHolder.init(this)
    }

    /**
     * UI相关设置
     */
    fun initUiSettings() {
        DisplayConfig.init(this)
        DisplayConfig.setGravity(Gravity.CENTER)
    }

}
