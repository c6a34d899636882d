/*
 * Fragment that only inflates the launcher layout; it has no state and no logic.
 */
package com.raldator.icon.changernew.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.BaseFragment

import kotlin.jvm.JvmStatic

class LauncherFragment : BaseFragment() {


    companion object {
        @JvmStatic
        fun newInstance() : LauncherFragment {
            // The bundle is empty, and the fragment reads no arguments.
            val args = Bundle()
            val fragment = LauncherFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_launcher, container, false)
    }

}
