/*
 * Edits the default email message: initView loads the stored text into the field and keeps a copy
 * of it. Leaving by the title bar or system back stores the field only if it differs from that
 * copy, then closes the screen.
 */
package com.seldevo.invoice.ui.more.setting.email

import android.widget.EditText
import com.seldevo.annotation.ViewInDef
import com.seldevo.invoice.R
import com.seldevo.invoice.base.BaseActivity
import com.seldevo.invoice.utils.storage.ConfigStorage

@ViewInDef(bindLayoutId = R.layout.activity_default_email_message)
class DefaultEmailMessageActivity : BaseActivity() {

    private lateinit var defaultMessage: String

    override fun initView() {
        initTitleBar(getString(R.string.DefaultEmailMessage)) { clickBack() }

        defaultMessage = ConfigStorage.obtainEmailMessage()
        findViewById<EditText>(R.id.mEtEmailMessage).setText(defaultMessage)
    }

    override fun onBackPressed() {
        clickBack()
    }

    private fun clickBack() {
        val message = findViewById<EditText>(R.id.mEtEmailMessage).text.toString()
        // An unchanged field skips the write, but a cleared field differs from a non-empty
        // original and is saved as empty.
        if (message != defaultMessage) {
            ConfigStorage.saveEmailMessage(message)
        }
        finish()
    }

}
