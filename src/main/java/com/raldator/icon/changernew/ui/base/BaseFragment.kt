package com.raldator.icon.changernew.ui.base

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * Base of every fragment. lifecycleActivity is the activity it is attached to, null while detached.
 */
open class BaseFragment : Fragment() {
    val lifecycleActivity: Activity?
        get() = activity
}
