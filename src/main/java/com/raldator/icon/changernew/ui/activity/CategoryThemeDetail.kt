/*
 * Shows a vertical list of gallery items for the category passed in the "name" extra and opens a
 * theme preview when an item is tapped. onCreate sets up the list and a progress indicator, then
 * builds a CategoryRequest from the name and hands it to CategoryViewModel with a
 * MainThreadExecutor. Each categoryLiveData emission replaces the list contents and dismisses the
 * progress indicator.
 */
package com.raldator.icon.changernew.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.request.CategoryRequest
import com.raldator.icon.changernew.ui.adapter.GalleryAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.interfaces.OnClickGalleryListener
import com.raldator.icon.changernew.ui.viewmodel.CategoryViewModel
import com.raldator.icon.changernew.ui.widget.ProgressHUD
import com.raldator.icon.changernew.ui.widget.ScollLinearLayoutManager
import com.raldator.icon.changernew.util.MainThreadExecutor
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class CategoryThemeDetail : BaseActivity(), OnClickGalleryListener {
    var adapter: GalleryAdapter? = null
    var mLayoutManager: ScollLinearLayoutManager? = null
    var detailRequest: CategoryRequest? = null
    private var executor: MainThreadExecutor? = null

    private var categoryViewModel = CategoryViewModel()


    /**
     * Read lazily from the launch intent; when the extra is missing, name.toString() yields the
     * text "null" for both the title and the request.
     */
    private val name : String? by lazy {
        intent.getStringExtra("name")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_theme_detail)
        setUpToolbarDetail(name.toString())

        // The executor has to exist before getCategory runs, because it is passed there with !!.
        executor = MainThreadExecutor()
        adapter = GalleryAdapter(this, this)
        mLayoutManager = ScollLinearLayoutManager(this)
        findViewById<OrientationAwareRecyclerView>(R.id.rcvDetail).layoutManager = mLayoutManager
        OverScrollDecoratorHelper.setUpOverScroll(findViewById<OrientationAwareRecyclerView>(R.id.rcvDetail), OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
        findViewById<OrientationAwareRecyclerView>(R.id.rcvDetail).adapter = adapter

        val progressHUD = ProgressHUD.show(this)

        detailRequest = CategoryRequest(
            name.toString(),
            1
        )

        // The request is sent before the observer is registered.
        detailRequest?.let {
            categoryViewModel.getCategory(it, executor!!)
            categoryViewModel.categoryLiveData.observe(this, {
                adapter?.submitList(it)
                // Dismissing is posted to the main looper, so it runs after the current message,
                // once the list has been submitted.
                Handler(Looper.getMainLooper()).post { progressHUD.dismiss() }
            })
        }
    }

    override fun onItemClick(item: ChildContent) {
        PreviewThemeActivity.launch(this, item)
    }

}
