package com.raldator.icon.changernew.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.BaseFragment

class WallpaperFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallpaper, container, false)
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment WallpaperFragment.
         */
        @JvmStatic
        fun newInstance(): WallpaperFragment {
            // An empty Bundle is attached so arguments is non-null.
            val fragment = WallpaperFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
