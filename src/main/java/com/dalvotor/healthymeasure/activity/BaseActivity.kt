/*
 * Gives every subclass a status bar styled on create: the system night-mode setting picks light
 * status-bar text when night mode is on and dark text otherwise, and ImmersionBar applies it.
 */
package com.dalvotor.healthymeasure.activity

import android.app.UiModeManager
import android.os.Bundle
import com.qmuiteam.qmui.arch.QMUIActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * 基础类
 */
open class BaseActivity : QMUIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mImmersionBar: ImmersionBar = ImmersionBar.with(this)
        val uiModeManager: UiModeManager =
            getSystemService(UI_MODE_SERVICE) as UiModeManager
        // Only MODE_NIGHT_YES counts as dark; any other value, such as auto or off, falls to the
        // daytime branch.
        val currentNightMode: Int = uiModeManager.getNightMode()
        if (currentNightMode == UiModeManager.MODE_NIGHT_YES) { // 暗黑
            mImmersionBar.statusBarDarkFont(false)
        } else { // 白天
            mImmersionBar.statusBarDarkFont(true)
        }
        mImmersionBar.init()

    }

}
