/*
 * Drives the app's interstitial, native and app-open ads through real activities. It reads
 * MobileAds.requests as the list of ad unit ids asked for. TestAd is handed to App.interstitialAd;
 * it only records the activity it was shown over and lets the test fire the full-screen callbacks
 * itself. App.interstitialAd, App.isLoading and the request list last for the whole process, so
 * @Before clears all three and @After clears the ad again. The dataStore keys read back after each
 * open show how the first-open flag and the open counters moved.
 */
package com.raldator.icon.changernew

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.gson.Gson
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.module.RetrofitClient
import com.raldator.icon.changernew.server.ThemeServer
import com.raldator.icon.changernew.ui.activity.CategoriesDetailActivity
import com.raldator.icon.changernew.ui.activity.GalleryDetailActivity
import com.raldator.icon.changernew.ui.activity.MainActivity
import com.raldator.icon.changernew.ui.activity.PreviewThemeActivity
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.ads.TemplateView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val server = ThemeServer().start()

    /** An interstitial the test loads itself; it stays on screen until [dismiss]. */
    private class TestAd : InterstitialAd() {
        // Null until the app calls show; the assertions use it to tell whether the app chose to
        // show the ad.
        var shownOver: Activity? = null
        // Displays nothing. The ad counts as on screen until the test calls dismiss or fail, so
        // the app's behaviour while it waits can be checked.
        override fun show(activity: Activity) {
            shownOver = activity
        }

        // Fires showed and then dismissed, in that order. The !! fails the test if the app did not
        // set fullScreenContentCallback before calling show.
        fun dismiss() = fullScreenContentCallback!!.run {
            onAdShowedFullScreenContent()
            onAdDismissedFullScreenContent()
        }

        /** The ad could not be shown, e.g. it expired. */
        fun fail() = fullScreenContentCallback!!.onAdFailedToShowFullScreenContent(AdError(0, "expired"))
    }

    /**
     * Without this reset, an ad or an in-flight load left by an earlier test would change whether
     * the first open shows an ad or asks for one.
     */
    @Before
    fun pointAtServer() {
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl)
        App.interstitialAd = null
        App.isLoading = false
        MobileAds.requests.clear()
    }

    @After
    fun stopServer() {
        // Drops any TestAd so that later tests in the same process are not offered it.
        App.interstitialAd = null
        server.stop()
    }

    /** Taps "See more" of the Discover row and opens the screen it starts. */
    private fun openDiscover(main: MainActivity): ActivityController<GalleryDetailActivity> {
        val home = main.findViewById<RecyclerView>(R.id.rcvContent)
        // The home list fills from the server off the main thread, so the looper runs until all
        // five rows exist. The !! below needs the Discover row laid out.
        Testing.idleUntil { home.adapter!!.itemCount == 5 }
        home.findViewHolderForAdapterPosition(Constant.ITEM_DISCOVER)!!.itemView.findViewById<View>(R.id.txtSeeMore).performClick()
        // The click only records the started intent; setup on the built activity runs create,
        // start and resume.
        return Robolectric.buildActivity(GalleryDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /** The native-ad slot at position 2 of the gallery list, once the user has scrolled to it. */
    private fun adSlot(gallery: GalleryDetailActivity): TemplateView? {
        val list = gallery.findViewById<RecyclerView>(R.id.rcvDetail)
        // Position 2 exists only when there are at least three items; otherwise the holder stays
        // null and the caller keeps polling.
        if (list.adapter!!.itemCount > 2) list.scrollToPosition(2)
        // Null until the holder is laid out after the scroll, which is why callers wrap this in
        // Testing.idleUntil.
        return list.findViewHolderForAdapterPosition(2)?.itemView?.findViewById(R.id.nativeAds)
    }

    @Test
    fun seeMoreOpensTheGalleryAtOnceAndItsAdSlotAsksForANativeAd() {
        val gallery = openDiscover(Robolectric.buildActivity(MainActivity::class.java).setup().get()).get()
        // Starting MainActivity asks for an interstitial before any other ad.
        assertEquals(Constant.UNIT_ID_AD_INTERSTITIAL_APP, MobileAds.requests.first())
        // Opening the gallery from See more leaves the first-open flag true or unset, so this path
        // does not spend it.
        assertTrue(App.dataStore.getBoolean("key_first_open_main", true))
        Testing.idleUntil { adSlot(gallery) != null && MobileAds.requests.contains(Constant.UNIT_ID_AD_NATIVE_APP) }
        // The slot ends hidden once its native request has been made.
        Testing.idleUntil { adSlot(gallery)!!.visibility == View.GONE }
    }

    @Test
    fun interstitialShowsOnFirstOpenThenEveryThirdOpenWhenOneIsLoaded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An item holding only an id is enough for PreviewThemeActivity.launch.
        val item = Gson().fromJson("{\"_id\":\"t1\"}", ChildContent::class.java)
        val launches = mapOf<Class<*>, (Activity) -> Unit>(
            GalleryDetailActivity::class.java to { GalleryDetailActivity.launch(it, "discover") },
            CategoriesDetailActivity::class.java to { CategoriesDetailActivity.launch(it, "Categories") },
            PreviewThemeActivity::class.java to { PreviewThemeActivity.launch(it, item) })
        for ((screen, launch) in launches) {
            val preview = screen == PreviewThemeActivity::class.java
            // Preview has its own flag and counter, while the two other screens share the main
            // ones. That is why both keys are reset at the start of every loop pass.
            val firstKey = if (preview) "key_first_open_theme_preview" else "key_first_open_main"
            val countKey = if (preview) "open_theme_preview_count" else "open_main_count"
            App.dataStore.putBoolean(firstKey, true)
            App.dataStore.putInt(countKey, 1)
            // Loads ad as the interstitial and opens the screen. It checks whether the ad was
            // shown, that the screen starts only after the ad is dismissed or fails, and the
            // stored flag and count afterwards.
            fun open(ad: TestAd?, shows: Boolean, first: Boolean, count: Int, fails: Boolean = false) {
                App.interstitialAd = ad
                launch(activity)
                if (shows) {
                    assertSame(activity, ad!!.shownOver)
                    // No screen has started while the ad is still showing.
                    assertNull(shadowOf(activity).nextStartedActivity)
                    if (fails) ad.fail() else ad.dismiss()
                } else {
                    assertNull(ad?.shownOver)
                }
                // nextStartedActivity consumes the recorded intent, so each open sees only its
                // own.
                assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
                assertEquals(first, App.dataStore.getBoolean(firstKey, true))
                assertEquals(screen.simpleName, count, App.dataStore.getInt(countKey, 1))
            }
            // First open with no ad loaded: nothing is shown, and neither the flag nor the count
            // moves.
            open(null, false, true, 1)
            shadowOf(Looper.getMainLooper()).idle()
            // That open asked for exactly one interstitial to load.
            assertEquals(listOf(Constant.UNIT_ID_AD_INTERSTITIAL_APP), MobileAds.requests)
            MobileAds.requests.clear()
            // An ad that fails to show opens the screen as a dismissed one does.
            open(TestAd(), true, false, 1, fails = true)
            // Traced counts: after the shown ad the count is 1. Opens go 1→2, then 2→3 with an ad
            // loaded but not shown, then 3→4 with none. At 4 the ad shows and the count resets to
            // 1; then 1→2 and 2→3, and at 3 the ad shows again.
            open(null, false, false, 2)
            open(TestAd(), false, false, 3)
            open(null, false, false, 4)
            open(TestAd(), true, false, 1)
            open(TestAd(), false, false, 2)
            open(null, false, false, 3)
            open(TestAd(), true, false, 1, fails = true)
        }
    }

    @Test
    fun appOpenAdIsAskedOnEachReturnToTheFrontAndNoAdOnceVipIsStored() {
        // Android creates this provider when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // Starting MainActivity asks for an app-open ad.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(MobileAds.requests.contains(Constant.UNIT_ID_AD_OPEN_APP))
        fun backToTheFront() {
            main.pause().stop()
            // ProcessLifecycleOwner reports the app's stop only after a short delay. The looper is
            // advanced a second so the app counts as backgrounded before it returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Cleared between stop and restart, so the check below sees only the requests made on
            // return.
            MobileAds.requests.clear()
            main.restart().resume()
        }
        backToTheFront()
        // distinct() lets the return ask more than once, as long as every request is for the
        // app-open unit.
        assertEquals(listOf(Constant.UNIT_ID_AD_OPEN_APP), MobileAds.requests.distinct())

        // With the VIP flag stored, the return, the gallery opened with an ad loaded and its
        // native slot must together make no request at all.
        App.dataStore.putBoolean(Constant.KEY_IS_VIP, true)
        backToTheFront()
        val ad = TestAd()
        App.interstitialAd = ad
        val gallery = openDiscover(main.get())
        assertNull(ad.shownOver)
        Testing.idleUntil { adSlot(gallery.get()) != null }
        assertEquals(View.GONE, adSlot(gallery.get())!!.visibility)
        assertEquals(emptyList<String>(), MobileAds.requests)
        // Leaves the process in the background for later tests of this process-wide state.
        gallery.pause().stop()
        main.pause().stop()
        // The same one-second delay as in backToTheFront, so the stop is recorded before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
