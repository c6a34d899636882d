/*
 * Sets up process-wide state when the application starts and hands it out through companion
 * fields. It configures Fragmentation, builds the Room database, creates the four view models,
 * initializes DataRepository, MMKV and the ads SDK, and then creates AppOpenManager. Each lateinit
 * companion field is filled only inside onCreate, so reading one before that throws. The same
 * instance also receives activity lifecycle callbacks and keeps the most recent activity in
 * currentActivity.
 */
package com.raldator.icon.changernew

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.Room
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.tencent.mmkv.MMKV
import com.raldator.icon.changernew.data.data_widget.DataRepository
import com.raldator.icon.changernew.data.database.AppDatabase
import com.raldator.icon.changernew.ui.viewmodel.CategoryViewModel
import com.raldator.icon.changernew.ui.viewmodel.MainViewModel
import com.raldator.icon.changernew.ui.viewmodel.SearchViewModel
import com.raldator.icon.changernew.ui.viewmodel.WidgetViewModel
import com.raldator.icon.changernew.util.ads.AppOpenManager
import me.yokeyword.fragmentation.Fragmentation

class App : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {
    companion object {
        lateinit var appContext: Context
        private lateinit var db: AppDatabase
        lateinit var liveViewModel: MainViewModel
        lateinit var searchViewModel: SearchViewModel
        lateinit var widgetViewModel: WidgetViewModel
        lateinit var categoryViewModel: CategoryViewModel
        lateinit var dataStore: MMKV
        /**
         * Read-only view of db; only onCreate assigns the backing field.
         */
        val DB: AppDatabase
            get() = db

        @JvmField
        var interstitialAd: InterstitialAd? = null
        @JvmField
        var isAdReady: Boolean = false
        @JvmField
        var isLoading: Boolean = false
        @JvmField
        var isShowSession: Boolean = false

    }

    /**
     * The created, started, resumed and save-state callbacks set this. Any destroyed activity
     * clears it, even when another activity is still alive.
     */
    private var currentActivity: Activity? = null
    private lateinit var appOpenManager: AppOpenManager

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        Fragmentation.builder()
            // 设置栈视图模式为 `BUBBLE`, 通过悬浮按钮查看FragmentStack结构
            .stackViewMode(Fragmentation.BUBBLE)
            .debug(true)
            .handleException { e -> }
            .install()
        // fallbackToDestructiveMigration drops and recreates the tables when the schema version
        // changes without a migration, so stored rows are lost.
        db = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java, "data"
        ).allowMainThreadQueries()
            .fallbackToDestructiveMigration()
            .build()
        // These are plain constructor calls, so each view model lives for the whole process and is
        // shared by every screen.
        liveViewModel = MainViewModel()
        searchViewModel = SearchViewModel()
        widgetViewModel=WidgetViewModel()
        categoryViewModel=CategoryViewModel()
        DataRepository.init(this)
        // MMKV.initialize has to run before defaultMMKV, or the store is not available.
        MMKV.initialize(this)
        dataStore = MMKV.defaultMMKV()

        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        MobileAds.initialize(this) {
        }
        appOpenManager = AppOpenManager(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
