/*
 * One preview page: the layout is inflated first, and once the view exists the URL from the
 * "image" argument is loaded into it.
 */
package com.raldator.icon.changernew.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.ui.base.BaseFragment

/**
 * One page of the theme preview: shows the image whose URL is in the "image" argument.
 */
class FullImageFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_full_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Glide.with(this) follows the fragment's lifecycle, so the load stops when the fragment
        // is destroyed. Without the argument, null is loaded and Glide leaves the view empty.
        Glide.with(this).load(arguments?.getString("image"))
            .into(view.findViewById<ImageView>(R.id.imvFullImage))
    }
}
