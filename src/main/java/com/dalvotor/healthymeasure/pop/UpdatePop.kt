package com.dalvotor.healthymeasure.pop

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.dalvotor.healthymeasure.R
import razerdp.basepopup.BasePopupWindow
import unnamed.UpdateClickListener

/**
 * Update prompt. Cancel reports 0 and confirm reports 1. A forced popup ignores touches outside it.
 */
class UpdatePop(context: Context, builder: Builder) : BasePopupWindow(context) {

    init {
        setContentView(createPopupById(R.layout.pop_update))
        findViewById<TextView>(R.id.tv_update_title).text = builder.getTitle()
        findViewById<TextView>(R.id.tv_update_content).text = builder.getContent()

        findViewById<TextView>(R.id.tv_update_cancel).setOnClickListener {
            dismiss()
            builder.getListener()?.onClick(0)
        }

        val confirm = findViewById<TextView>(R.id.tv_update_confirm)
        confirm.text = builder.getConfirmText()
        confirm.setOnClickListener {
            builder.getListener()?.onClick(1)
            dismiss()
        }

        setOutSideDismiss(!builder.isForce())
        setPopupGravity(Gravity.CENTER)
    }

    class Builder(val context: Context) {
        private var title: String? = null
        private var content: String? = null
        private var confirmText: String? = null
        private var force: Boolean = false
        private var listener: UpdateClickListener? = null

        fun getTitle(): String? = title

        fun getContent(): String? = content

        fun getConfirmText(): String? = confirmText

        fun isForce(): Boolean = force

        fun getListener(): UpdateClickListener? = listener

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        fun setConfirmText(confirmText: String): Builder {
            this.confirmText = confirmText
            return this
        }

        fun setForce(force: Boolean): Builder {
            this.force = force
            return this
        }

        fun setListener(listener: UpdateClickListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): UpdatePop {
            return UpdatePop(context, this)
        }
    }
}
