/*
 * Centered consent popup whose text links every occurrence of the policy name to the policy page.
 * Its cancel and confirm buttons report to the Builder's ButtonClickListener. The constructor
 * formats privacy_content with the policy name, turns each match into a PolicyLinkSpan and picks
 * policyUrl by locale. Outside taps and the back key are disabled, so only the two buttons close
 * it.
 */
package com.dalvotor.healthymeasure.dialog

import android.app.UiModeManager
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.dalvotor.healthymeasure.R
import com.dalvotor.healthymeasure.activity.CommonWebActivity
import razerdp.basepopup.BasePopupWindow
import com.qmuiteam.qmui.span.QMUITouchableSpan
import androidx.core.content.ContextCompat
import java.util.Locale

/**
 * 隐私政策弹窗
 *
 */
class PrivacyDialog : BasePopupWindow {
    lateinit var policyUrl: String

    constructor(context: Context, builder: Builder) : super(context) {
        val simpleUrl = "https://portal.example/measure/healthy_measure_policy.html"
        // Gives the lateinit field a value before any span exists. Spans read it only when tapped,
        // so the locale choice below is the value they use.
        policyUrl = simpleUrl
        setContentView(createPopupById(R.layout.pop_privacy))
        val contentView = findViewById<QMUISpanTouchFixTextView>(R.id.tv_privacy_content)
        contentView.setMovementMethodDefault()
        val contentFixed = context.getString(R.string.privacy_content)
        val policyName = context.getString(R.string.policy)

        val text = String.format(contentFixed, policyName);
        contentView.text = buildPolicyText(context, text)

        findViewById<TextView>(R.id.cancel).setOnClickListener { v ->
            onCancelClick(this, builder, v)
        }

        findViewById<TextView>(R.id.ok).setOnClickListener { v ->
            onOkClick(this, builder, v)
        }

        // A language code starting with zh keeps the Chinese page, and any other language switches
        // to the English one.
        policyUrl = if (isChineseLocale(getContext())) simpleUrl else "https://portal.example/measure/healthy_measure_policy_en.html"

        setOutSideDismiss(false)
        setBackPressEnable(false)
        setPopupGravity(Gravity.CENTER)
        setClipChildren(false)
    }

    companion object {
        /**
         * Both buttons dismiss first and then notify the listener, if one is set; with none, the
         * popup just closes.
         */
        fun onCancelClick(dialog: PrivacyDialog, builder: Builder, view: View) {
            dialog.dismiss()
            builder.getListener()?.onCancel()
        }

        fun onOkClick(dialog: PrivacyDialog, builder: Builder, view: View) {
            dialog.dismiss()
            builder.getListener()?.onConfirm()
        }
    }

    /**
     * Touchable span that gets the link color as its first two colors and the font color as its
     * last two. It keeps the dialog so it can read policyUrl when tapped.
     */
    private class PolicyLinkSpan(
        linkColor: Int,
        normalColor: Int,
        val context: Context,
        val dialog: PrivacyDialog
    ) :
        QMUITouchableSpan(
            linkColor,
            linkColor,
            normalColor,
            normalColor
        ) {

        override fun onSpanClick(widget: View) {
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            // Appends isDark=1 only when the system UiModeManager reports MODE_NIGHT_YES; auto or
            // no night mode gives isDark=0.
            CommonWebActivity.start(
                context,
                if (uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES) dialog.policyUrl + "?isDark=1" else dialog.policyUrl + "?isDark=0",
                context.getString(R.string.user_privacy)
            )
        }
    }

    fun isChineseLocale(context: Context): Boolean {
        // Uses the configuration's primary locale. For example, zh-CN or zh-TW give the language
        // zh and return true.
        val locale: Locale = context.resources.configuration.locale
        val language = locale.language
        return language.startsWith("zh")
    }

    fun buildPolicyText(context: Context, text: String): SpannableString {
        val policy = context.getString(R.string.policy)

        val spannableString = SpannableString(text)
        val fontColor = ContextCompat.getColor(context, R.color.white)

        val linkColor = ContextCompat.getColor(context, R.color.c_3A78FC)

        // Walks the matches from left to right. With policy "Policy" in "Read Policy and Policy",
        // spans cover 5..11 and then 16..22, after which indexOf returns -1 and the loop stops.
        var fromIndex = 0
        var matchIndex = text.indexOf(policy, fromIndex)
        while (matchIndex > -1) {
            // A new span is made for each match, because setting the same span object again would
            // move it instead of adding a second one.
            val policySpan =
                PolicyLinkSpan(linkColor, fontColor, context, this)
            fromIndex = matchIndex + policy.length
            spannableString.setSpan(
                policySpan,
                matchIndex,
                fromIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            matchIndex = text.indexOf(policy, fromIndex)
        }
        return spannableString

    }

    interface ButtonClickListener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * withListener chains and takes a non-null listener, while setOnButtonClickListener also
     * accepts null. Both write the same field, so the last call wins.
     */
    class Builder(val context: Context) {
        private var listener: ButtonClickListener? = null

        fun getListener(): ButtonClickListener? {
            return listener
        }

        /**
         * 增加按钮监听
         */
        fun withListener(listener: ButtonClickListener): Builder {
            this.listener = listener
            return this
        }

        fun setOnButtonClickListener(onButtonClickListener: ButtonClickListener?) {
            listener = onButtonClickListener
        }

        fun build(): PrivacyDialog {
            return PrivacyDialog(context, this)
        }
    }
}
