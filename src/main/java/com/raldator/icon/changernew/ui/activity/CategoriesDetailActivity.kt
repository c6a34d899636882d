/*
 * Opens a two-column grid of categories and, unless ads were removed, may show the shared
 * interstitial ad from App before the screen opens. launch reads a first-open flag and a stored
 * open count from App.dataStore to choose between showing the ad and starting the activity
 * directly. On the ad path the activity is started only from the ad's dismiss or fail-to-show
 * callback. onCreate fills the grid from the category data stored in the database, if any, then
 * follows the shared main LiveData, and onResume asks for that content again, so each new emission
 * replaces the whole list.
 */
package com.raldator.icon.changernew.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.raldator.icon.changernew.App
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.Category
import com.raldator.icon.changernew.data.model.Data
import com.raldator.icon.changernew.data.model.DataPackResponse
import com.raldator.icon.changernew.ui.adapter.CategoryDetailAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.widget.ItemDecorationAlbumColumns
import com.raldator.icon.changernew.util.DimensUtil
import com.raldator.icon.changernew.util.getLogInstance
import com.raldator.icon.changernew.util.ads.AdUtils
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class CategoriesDetailActivity : BaseActivity() {

    var adapter: CategoryDetailAdapter? = null
    var mLayoutManager: GridLayoutManager? = null

    companion object {

        /**
         * Extra key for the category string that the toolbar title is set from.
         */
        private const val TYPE_OF_DETAIL = "TYPE_OF_DETAIL"

        private var count = 1

        /**
         * Starts the screen with FLAG_ACTIVITY_NEW_TASK on every path; on the ad paths context is
         * cast to Activity, so a non-Activity context fails with a ClassCastException there.
         */
        fun launch(context: Context, item: String) {

            // With ads removed the screen opens at once, and neither the first-open flag nor the
            // open count is read or changed.
            if (PurchaseManager.getInstance().isRemovedAds(context)) {
                context.startActivity(Intent(context, CategoriesDetailActivity::class.java).putExtra(TYPE_OF_DETAIL, item).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else {
                // The first-open flag is cleared only after an ad is dismissed or fails to show, so
                // while no ad is loaded every launch takes this branch again.
                if (App.dataStore.getBoolean(Constant.KEY_FIRST_OPEN_MAIN, true)) {
                    if (App.interstitialAd != null) {
                        getLogInstance().e("_______ QC ko null")
                        App.isShowSession = false
                        // The callback is assigned just after show is called, through the same
                        // shared reference.
                        App.interstitialAd?.show(context as Activity)

                        // Dismissal (which a failure to show also runs) is the only place that opens
                        // the screen on this path, after the first-open flag is set to false.
                        App.interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                App.interstitialAd = null
                                App.isShowSession = true
                                App.dataStore.putBoolean(Constant.KEY_FIRST_OPEN_MAIN, false)

                                context.startActivity(Intent(context, CategoriesDetailActivity::class.java).putExtra(TYPE_OF_DETAIL, item).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                ))

                            }

                            override fun onAdShowedFullScreenContent() {
                                // Clearing the shared ad once it is on screen stops any other
                                // launch from showing the same instance again.
                                App.isAdReady = false
                                App.interstitialAd = null
                            }

                            // An ad that can't be shown opens the screen as a closed one does.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                onAdDismissedFullScreenContent()
                            }
                        }
                    } else {
                        getLogInstance().e("_______ QC null")
                        // The screen opens right after AdUtils.load is called, without waiting for
                        // an ad, and the first-open flag stays true.
                        AdUtils.load(context as Activity)
                        context.startActivity(Intent(context, CategoriesDetailActivity::class.java).putExtra(TYPE_OF_DETAIL, item).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }

                } else {
                    // Always re-read from the store, so the companion field carries nothing
                    // between launches. Stored 1 becomes 2, then 2 becomes 3, both opening
                    // directly; from 3 on an ad is shown when one is loaded, and dismissing it resets
                    // the count to 1.
                    count = App.dataStore.getInt(Constant.OPEN_MAIN_COUNT, 1)

                    if (count > 2 && App.interstitialAd != null) {

                        App.isShowSession = false
                        App.interstitialAd?.show(context as Activity)

                        App.interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                App.interstitialAd = null
                                App.isShowSession = true

                                App.dataStore.putInt(Constant.OPEN_MAIN_COUNT, 1)

                                context.startActivity(Intent(context, CategoriesDetailActivity::class.java).putExtra(TYPE_OF_DETAIL, item).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

                            }

                            override fun onAdShowedFullScreenContent() {
                                App.isAdReady = false
                                App.interstitialAd = null
                            }

                            // An ad that can't be shown opens the screen as a closed one does.
                            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                                onAdDismissedFullScreenContent()
                            }

                        }
                    } else {
                        // The increment is written back before the screen opens, so the next
                        // launch reads the new value.
                        count += 1

                        App.dataStore.putInt(Constant.OPEN_MAIN_COUNT, count)

                        context.startActivity(Intent(context, CategoriesDetailActivity::class.java).putExtra(TYPE_OF_DETAIL, item).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            }
        }
    }


    /**
     * Read from the launch intent on first use; it is null when the extra is missing, and the
     * toolbar title is then not set.
     */
    private val typeDetail: String? by lazy {
        intent.getStringExtra(TYPE_OF_DETAIL)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categories_detail)

        typeDetail?.let {
            setUpToolbarDetail(it)            //set title
        }

        adapter = CategoryDetailAdapter()
        mLayoutManager = GridLayoutManager(this, 2)

        // The spacing decoration is added only when the list has none, so setting it up again does
        // not add a second decoration; its column count of 2 matches the grid's span count.
        if (findViewById<OrientationAwareRecyclerView>(R.id.rcvDetail).itemDecorationCount == 0) {
            findViewById<OrientationAwareRecyclerView>(R.id.rcvDetail).addItemDecoration(
                ItemDecorationAlbumColumns(DimensUtil.dpToPx(30), 2)
            )
        }

        findViewById<OrientationAwareRecyclerView>(R.id.rcvDetail).layoutManager = mLayoutManager
        OverScrollDecoratorHelper.setUpOverScroll(
            findViewById<OrientationAwareRecyclerView>(
                R.id.rcvDetail
            ), OverScrollDecoratorHelper.ORIENTATION_VERTICAL
        )
        findViewById<OrientationAwareRecyclerView>(R.id.rcvDetail).adapter = adapter

        // Any exception from the database read is printed and skipped, and the grid stays empty
        // until the LiveData emits.
        try {
            App.DB.dataMainDao().getAllDataResponse()?.let { dataRes: Data ->
                initializeData(dataRes)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The observer is tied to this activity's lifecycle, and each emission submits the new
        // response's categories in place of the current ones.
        App.liveViewModel.mainLiveData.observe(this, { res: DataPackResponse ->
            initializeData(res.data)                    //show grid
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so the observer above gets
        // fresh data each time the screen comes back.
        App.liveViewModel.getMainContent()    //get data again
    }

    /**
     * Copies the categories into a new ArrayList, so the adapter gets a new list instance on each
     * call.
     */
    private fun initializeData(response: Data) {
        val list: ArrayList<Category> = arrayListOf()

        list.addAll(response.categories)

        adapter?.submitList(list)                    //send to adapter
    }
}
