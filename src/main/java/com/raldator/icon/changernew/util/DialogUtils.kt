/*
 * Builds and shows a full-screen, untitled, cancelable dialog from the widget guide layout. Its
 * back button dismisses it, and its go-home text opens the home screen.
 */
package com.raldator.icon.changernew.util

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.raldator.icon.changernew.R

object DialogUtils {
    /**
     * The full-screen guide on placing a widget: back closes it, "go home" opens the home screen.
     */
    fun showGuideDialogUseWidget(context: Context) {
        val dialog = Dialog(context)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.how_to_set_widget)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.findViewById<ImageView>(R.id.btn_back).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_go_home).setOnClickListener {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            // Lets the home intent start from any Context, including one that is not an activity.
            // The dialog itself is left open.
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(startMain)
        }
        dialog.show()
    }
}
