/*
 * SplashActivity shows a splash layout for about a second and then opens MainActivity. On a first
 * launch it shows a privacy dialog first. Accepting stores a flag in PreferenceStore so later
 * launches skip the dialog, starts the delayed navigation and reports the install, while declining
 * closes the splash screen.
 */
package com.dalvotor.healthymeasure.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.dialog.PrivacyDialog
import unnamed.MeasureRepository
import unnamed.PreferenceStore
import unnamed.RequestLauncher

class SplashActivity : BaseActivity() {
    /**
     * This preference key defaults to true, which means the privacy dialog has not yet been
     * accepted.
     */
    private val KEY_FIRST_PRIVACY = "FIRST_PRIVACY"
    var rootLayout: ConstraintLayout? = null

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        rootLayout = findViewById(R.id.splash_layout)
        val firstPrivacy = PreferenceStore.getBoolean(KEY_FIRST_PRIVACY, true)
        if (firstPrivacy) {
            showPrivacyDialog()
            // Returning here holds navigation until the user confirms the dialog.
            return
        }
        initView()
    }

    private fun navigateToMain() {
        // The delayed call still comes when the user has left the splash screen.
        if (isFinishing) return
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish()
    }

    fun showPrivacyDialog() {
        PrivacyDialog.Builder(this).withListener(object : PrivacyDialog.ButtonClickListener{
            override fun onConfirm() {
                // The flag is stored as false so the next onCreate goes straight to initView.
                PreferenceStore.putBoolean(KEY_FIRST_PRIVACY, false)
                initView()
                installedQuantity()
            }
            override fun onCancel() {
                finish()
            }
        }).build().showPopupWindow()
    }

    fun initView() {
        // Posting through the root view delays the switch by 1000 ms. If rootLayout is null,
        // nothing is posted and the app stays on the splash screen.
        rootLayout?.postDelayed({
            navigateToMain()
        }, 1000)
    }

    fun installedQuantity() {
        // The upload runs through RequestLauncher with three empty callbacks, so its result or
        // failure has no visible effect.
        RequestLauncher.launchRequest(
            { MeasureRepository.getInstance().uploadAppMsg() },
            {},
            {},
            {}
        )
    }
}
