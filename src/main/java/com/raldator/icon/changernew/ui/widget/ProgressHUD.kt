package com.raldator.icon.changernew.ui.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A loading dialog holding only a spinning ProgressBar on a transparent window. Back or a tap
 * outside closes it, so a slow load never traps the user.
 */
class ProgressHUD private constructor(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val container = FrameLayout(context)
        val progressBar = ProgressBar(context)
        container.addView(
            progressBar,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        setContentView(container)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    companion object {
        /**
         * Builds and shows the dialog at once. context must be an Activity (or wrap one), since a
         * dialog window needs an activity token.
         */
        fun show(context: Context): ProgressHUD {
            val dialog = ProgressHUD(context)
            dialog.show()
            return dialog
        }
    }
}
