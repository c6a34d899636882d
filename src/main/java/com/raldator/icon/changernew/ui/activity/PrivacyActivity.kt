package com.raldator.icon.changernew.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.BaseActivity

/**
 * Shows the "Type" extra as its title and the matching text: the privacy policy, or the terms of
 * use for "Term of use".
 */
class PrivacyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        val type = intent.getStringExtra("Type") ?: ""
        setUpToolbarDetail(type)
        findViewById<TextView>(R.id.txtPrivacy).text = getString(
            if (type == "Term of use") R.string.term_of_use_text else R.string.privacy_policy_text
        )
    }
}
