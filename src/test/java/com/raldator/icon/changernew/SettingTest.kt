/*
 * Opens the Setting tab of MainActivity and follows its rows. click taps a view, runs the main
 * looper and takes the intent the tap started, so every check sees only its own start. The VIP
 * test feeds purchase results straight into PurchaseManager's listener. It then reads the toasts,
 * the row's visibility and the stored flag. The help test walks HelpActivity into the pager of
 * HowToUseActivity and into the widget guide dialog.
 */
package com.raldator.icon.changernew

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.tabs.TabLayout
import com.raldator.icon.changernew.module.RetrofitClient
import com.raldator.icon.changernew.server.ThemeServer
import com.raldator.icon.changernew.ui.activity.HelpActivity
import com.raldator.icon.changernew.ui.activity.HowToUseActivity
import com.raldator.icon.changernew.ui.activity.MainActivity
import com.raldator.icon.changernew.ui.activity.PrivacyActivity
import com.raldator.icon.changernew.util.DialogUtils
import com.raldator.icon.changernew.util.ads.purchase.PurchaseManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * The store page prefix that the share text must carry, followed by the package name.
     */
    private val STORE = "https://play.google.com/store/apps/details?id="
    private val server = ThemeServer().start()

    @Before
    fun pointAtServer() {
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Tab 4 is the Setting tab; idle lets the fragment switch finish before its rows are looked
     * up.
     */
    private fun openSetting(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tabMain).getTabAt(4)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun click(activity: Activity, id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Consumes the recorded intent; gives null when the tap started nothing.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun settingRowsStartShareMailStorePrivacyAndHelp() {
        val activity = openSetting()
        // Share goes through a chooser that wraps an ACTION_SEND intent.
        val chooser = click(activity, R.id.ll_share)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(STORE + activity.packageName, send.getStringExtra(Intent.EXTRA_TEXT))
        val mail = click(activity, R.id.ll_support)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // A mailto: intent with no address in its data.
        assertEquals("mailto:", mail.dataString)
        assertEquals("market://details?id=" + activity.packageName, click(activity, R.id.ll_rate)!!.dataString)
        // Privacy and terms open the same screen, told apart by title and text.
        for ((row, title, text) in listOf(Triple(R.id.ll_privacy, "Privacy Policy", R.string.privacy_policy_text),
                Triple(R.id.ll_termuse, "Term of use", R.string.term_of_use_text))) {
            val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, click(activity, row)).setup().get()
            assertEquals(title, privacy.findViewById<TextView>(R.id.tvToolBar).text.toString())
            assertEquals(privacy.getString(text), privacy.findViewById<TextView>(R.id.txtPrivacy).text.toString())
        }
        assertEquals(HelpActivity::class.java.name, click(activity, R.id.ll_howtouse)!!.component!!.className)
    }

    /**
     * A purchase whose JSON holds only the product, state and token, with an empty signature.
     */
    private fun purchase(product: String, state: Int) =
        Purchase("{\"productId\":\"$product\",\"purchaseState\":$state,\"purchaseToken\":\"t\"}", "")

    @Test
    fun vipRowPurchaseFailsWithoutStoreAndOnlySuccessRemovesAds() {
        val activity = openSetting()
        val vip = activity.findViewById<View>(R.id.layoutVip)
        assertEquals(View.VISIBLE, vip.visibility)
        // The purchase attempt fails and shows the failure toast. The toast comes only after the
        // billing connection answers, hence the poll.
        vip.performClick()
        Testing.idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.buy_premium_fail) }
        val manager = PurchaseManager.getInstance()
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
        val cancelled = BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build()
        // Reset so that the count below includes only the updates fed here.
        ShadowToast.reset()
        manager.onPurchasesUpdated(cancelled, null)
        manager.onPurchasesUpdated(ok, listOf(purchase("com.other", 0)))
        // A cancelled result and a purchase of another product each show one toast.
        assertEquals(2, ShadowToast.shownToastCount())
        manager.onPurchasesUpdated(ok, listOf(purchase("com.iconkit.premium1", 4)))
        // The premium product in state 4 adds no toast and removes nothing.
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(View.VISIBLE, vip.visibility)
        assertFalse(manager.isRemovedAds(activity))

        manager.onPurchasesUpdated(ok, listOf(purchase("com.iconkit.premium1", 0)))
        // The looper runs so that main-thread work from the update is done before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.buy_premium_success), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, vip.visibility)
        assertTrue(App.dataStore.getBoolean("is_vip", false))
        // Asked with the application context, it must agree with what the activity shows.
        assertTrue(manager.isRemovedAds(activity.application))
        // A new MainActivity also hides the row, so the state outlives the activity that received
        // the purchase.
        val again = openSetting()
        assertEquals(View.GONE, again.findViewById<View>(R.id.layoutVip).visibility)
    }

    @Test
    fun helpShowsFourSlidesWithDotsAndTheWidgetGuide() {
        val help = Robolectric.buildActivity(HelpActivity::class.java, click(openSetting(), R.id.ll_howtouse)).setup().get()
        val howTo = Robolectric.buildActivity(HowToUseActivity::class.java, click(help, R.id.ll_help_app)).setup().get()
        val pager = howTo.findViewById<ViewPager2>(R.id.vpTheme)
        val dots = howTo.findViewById<LinearLayout>(R.id.tabTheme)
        // Four slides, matching four dots.
        assertEquals(4, pager.adapter!!.itemCount)
        // Jumps out of order, forward and back, so the dots must follow any change of page, not
        // only the next one.
        for (page in listOf(0, 3, 1)) {
            pager.setCurrentItem(page, false)
            shadowOf(Looper.getMainLooper()).idle()
            // Only dots with a width, that is measured and laid out, are counted; there must be
            // four.
            val shown = (0 until dots.childCount).map { dots.getChildAt(it) as TextView }.filter { it.width > 0 }
            assertEquals(4, shown.size)
            // Only the dot of the current page has the purple_700 colour.
            assertEquals(listOf(page), shown.indices.filter { shown[it].currentTextColor == howTo.getColor(R.color.purple_700) })
        }
        // The guide opens both from the Help row and from DialogUtils directly, and each is
        // checked the same way.
        help.findViewById<View>(R.id.ll_help_widget).performClick()
        checkGuideDialog(help)
        DialogUtils.showGuideDialogUseWidget(help)
        checkGuideDialog(help)
    }

    private fun checkGuideDialog(activity: Activity) {
        val dialog = ShadowDialog.getLatestDialog()
        // Reset so that the next call's getLatestDialog returns the dialog opened after this one.
        ShadowDialog.reset()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_go_home).performClick()
        val home = shadowOf(activity).nextStartedActivity
        // Go home starts the home screen; only Back is checked to close the dialog.
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        dialog.findViewById<View>(R.id.btn_back).performClick()
        assertFalse(dialog.isShowing)
    }
}
