/*
 * Base activity that logs each created activity's class and offers a toolbar setup that fills the
 * title text and makes the back image call onBackPressed.
 */
package com.raldator.icon.changernew.ui.base

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.util.logInstance
import me.yokeyword.fragmentation.SupportActivity

open class BaseActivity : SupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logInstance.e("___________Activity " + this::class)
    }

    fun setUpToolbarDetail(title: String) {
        // The ?. calls skip either view when the layout has no such id.
        findViewById<TextView>(R.id.tvToolBar)?.text = title
        findViewById<ImageView>(R.id.imvToolbarBack)?.setOnClickListener {
            onBackPressed()
        }
    }
}
