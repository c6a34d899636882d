/*
 * Shows a help screen with two entries. One opens the how-to-use pages, and the other shows a
 * full-screen dialog about setting a widget, whose buttons close the dialog or go to the home
 * screen.
 */
package com.raldator.icon.changernew.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.BaseActivity

class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        setUpToolbarDetail("Help")
        findViewById<LinearLayout>(R.id.ll_help_app).setOnClickListener {
            val intent = Intent(this, HowToUseActivity::class.java)
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.ll_help_widget).setOnClickListener {
            showDialog()
        }
    }
    private fun showDialog() {
        val dialog = Dialog(this)
        // Transparent, so only the layout's own drawing shows.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The back key also closes the dialog, besides btnBack.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.how_to_set_widget)
        // Set after the content, so the dialog fills the whole screen.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val btnBack = dialog.findViewById<ImageView>(com.aestheticicon.changertheme.creaticon.widgetschanger.R.id.btn_back)
        val tvGoHome = dialog.findViewById<TextView>(R.id.tv_go_home)
        btnBack.setOnClickListener {
            dialog.dismiss()
        }
        tvGoHome.setOnClickListener {
            // The dialog is not dismissed here, so it is still showing when the user comes back.
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
        }
        dialog.show()
    }

}
