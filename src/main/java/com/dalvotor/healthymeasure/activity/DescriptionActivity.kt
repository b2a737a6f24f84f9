/*
 * Shows the fixed description layout with the base status-bar styling; the back icon closes it.
 */
package com.dalvotor.healthymeasure.activity

import android.os.Bundle
import android.widget.ImageView
import com.dalvotor.healthymeasure.R

class DescriptionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_description)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }
}
