/*
 * Shows the home screen as one vertical list: a search row, then discover, category, top download
 * and newest sections. When the view is created it first lays out any content stored in the local
 * database. It then observes the shared view model, which onResume asks to reload, and each new
 * response replaces the stored rows and is laid out again. Before layout, the items in three of
 * the sections get image URL lists built from their counts and folder.
 */
package com.raldator.icon.changernew.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.BaseResponseModel
import com.raldator.icon.changernew.data.model.Data
import com.raldator.icon.changernew.data.model.WidgetItem
import com.raldator.icon.changernew.data.model.WidgetModel
import com.raldator.icon.changernew.data.model.model_parse.CategoryListModel
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.model.model_parse.DiscoverListModel
import com.raldator.icon.changernew.data.model.model_parse.NewestListModel
import com.raldator.icon.changernew.data.model.model_parse.SearchModel
import com.raldator.icon.changernew.data.model.model_parse.TopDownloadModel
import com.raldator.icon.changernew.ui.adapter.MainContentAdapter
import com.raldator.icon.changernew.ui.base.BaseFragment
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.widget.ProgressHUD
import com.raldator.icon.changernew.ui.widget.ScollLinearLayoutManager

import kotlin.jvm.JvmStatic

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class HomeFragment : BaseFragment() {

    /**
     * Shown when the view is created and dismissed from initializeData, so it stays up until
     * cached or fetched content has been laid out once.
     */
    var mProgressHUD: ProgressHUD?= null
    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            // The bundle is empty, so the fragment reads no arguments.
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var adapter: MainContentAdapter ?= null
    var mLayoutManager: ScollLinearLayoutManager ?= null
    /**
     * Reused for every response: initializeData clears and refills this same instance before
     * handing it to the adapter.
     */
    var listContent = arrayListOf<BaseResponseModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen triggers a new fetch and, through the
        // observer in onViewCreated, a fresh layout.
        App.liveViewModel.getMainContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        adapter = MainContentAdapter(requireActivity())
        mLayoutManager = ScollLinearLayoutManager(lifecycleActivity as Context)
        requireView().findViewById<OrientationAwareRecyclerView>(R.id.rcvContent).layoutManager = mLayoutManager
        OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<OrientationAwareRecyclerView>(R.id.rcvContent), OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
        requireView().findViewById<OrientationAwareRecyclerView>(R.id.rcvContent).adapter = adapter
        // Shown before the cache read, so the first initializeData call (from cache or from the
        // network) is what dismisses it.
        mProgressHUD = ProgressHUD.show(requireContext())
        // Show cached content first, if any
        try {
            App.DB.dataMainDao().getAllDataResponse()?.let { initializeData(it) }
        } catch (e: Exception) {
            // A failed cache read is only logged, so the live-data observer below is still
            // registered and the screen can fill from the network.
            e.printStackTrace()
        }

            // Deletes the stored rows before inserting, so the database keeps only the latest
            // response. The same data is then shown. The observer goes with this view.
            App.liveViewModel.mainLiveData.observe(viewLifecycleOwner){it ->
                App.DB.dataMainDao().delete()
                App.DB.dataMainDao().insertAll(it.data)
                initializeData(it.data)
            }


    }

    /**
     * Rebuilds the list in a fixed order: search, discover, categories, downloads, newest. Adapter
     * positions therefore follow that order.
     */
    private fun initializeData(it: Data) {
        // Clearing first means a second response replaces the sections instead of appending a
        // duplicate set.
        listContent.clear()
        val listSearch = SearchModel()
        listContent.add(listSearch)
        val listDiscover = DiscoverListModel(it.discover)
        // Fills in the image lists on the discover items in place, before the section is added.
        initializeDetailData(listDiscover.discover)
        listContent.add(listDiscover)


        // Category items are not passed through initializeDetailData, so their image lists are not
        // built here.
        val listCategory = CategoryListModel(it.categories)
        listContent.add(listCategory)

        val listDownload = TopDownloadModel(it.downloads)
        initializeDetailData(listDownload.downloads)
        listContent.add(listDownload)

        val listNewlest = NewestListModel(it.newlest)
        initializeDetailData(listNewlest.newLest)
        listContent.add(listNewlest)
        adapter?.submitList(listContent)
        // Posted to the main looper so the dismiss runs on the UI thread after this layout pass.
        Handler(Looper.getMainLooper()).post {
            mProgressHUD?.dismiss()
        }
    }

    // Builds preview, wallpaper and widget image URLs from the counts of each item
    private fun initializeDetailData(items: List<ChildContent>) {
        // Each item is changed in place, and any earlier image lists are overwritten.
        for (it in items) {

            val listPreview: ArrayList<String> = arrayListOf()

            // Example: url "a/", folder "b" and preview 2 give "a/b/theme1-min.png" and
            // "a/b/theme2-min.png". Url and folder are joined with no separator, and a count of
            // zero or below leaves the list empty.
            if (it.preview != 0) {
                for (i in 1..it.preview) {
                    listPreview.add(it.url + it.folder + "/theme$i-min.png")
                }
            }
            it.listPreviewImage = listPreview

            val listWallpapers: ArrayList<String> = arrayListOf()

            if (it.wallpaper != 0) {
                for (i in 1..it.wallpaper) {
                    listWallpapers.add(it.url + it.folder + "/wallpaper$i-min.png")
                }
            }
            it.listWallpaper = listWallpapers

            // Always holds three entries in the order small, medium, big, even when a size has no
            // images.
            val listWidget: ArrayList<WidgetItem> = arrayListOf()

            val small: ArrayList<WidgetModel> = arrayListOf()

            if (it.widgetSmall != 0) {
                for (i in 1..it.widgetSmall) {
                    // Each entry pairs a bare file name such as "small1.png" with its full URL.
                    small.add(WidgetModel("small$i.png", it.url + it.folder + "/small$i.png"))
                }
            }
            val widgetSmall = WidgetItem(Constant.TYPE_SMALL_WIDGET, small)
            listWidget.add(widgetSmall)


            val medium: ArrayList<WidgetModel> = arrayListOf()

            if (it.widgetMedium != 0) {
                for (i in 1..it.widgetMedium) {
                    medium.add(WidgetModel("medium$i.png", it.url + it.folder + "/medium$i.png"))
                }
            }

            val widgetMedium = WidgetItem(Constant.TYPE_MEDIUM_WIDGET, medium)
            listWidget.add(widgetMedium)


            val big: ArrayList<WidgetModel> = arrayListOf()

            if (it.widgetBig != 0) {
                for (i in 1..it.widgetBig) {
                    big.add(WidgetModel("big$i.png", it.url + it.folder + "/big$i.png"))
                }
            }

            val widgetBig = WidgetItem(Constant.TYPE_BIG_WIDGET, big)
            listWidget.add(widgetBig)

            // Replaces the item's widget list on every call.
            it.listWidget = listWidget
        }
    }
}
