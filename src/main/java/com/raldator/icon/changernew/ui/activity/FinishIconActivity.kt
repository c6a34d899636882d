/*
 * Shows a result screen with the bitmap passed in the intent in two image views and the label in a
 * text view. Both the back button and the change-icon text close the screen through onBackPressed.
 */
package com.raldator.icon.changernew.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.util.Utils

class FinishIconActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success)

        // Both extras are optional; if one is missing, the views it would fill keep their layout
        // defaults.
        val bitmap = intent.getParcelableExtra<Bitmap>(Utils.INTENT_BITMAP)
        val label = intent.getStringExtra(Utils.INTENT_LABEL)

        if (label != null) {
            findViewById<TextView>(R.id.tv_app_name).text = label
        }
        bitmap?.let {
            findViewById<ImageView>(R.id.iv_image_1).setImageBitmap(it)
            findViewById<ImageView>(R.id.iv_iamge_2).setImageBitmap(it)
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_change_icon).setOnClickListener {
            onBackPressed()
        }
    }
}
