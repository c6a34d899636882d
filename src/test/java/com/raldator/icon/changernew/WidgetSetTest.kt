/*
 * Runs MainActivity end to end under Robolectric against a local ThemeServer. It places one widget
 * of each of the five providers, opens the second main tab, picks a widget set and applies it. It
 * then checks the stored current set and each placed widget's image, matching the top-left pixel
 * against the bundled webp assets. A first apply shows a guide dialog and a later apply does not.
 */
package com.raldator.icon.changernew

import android.appwidget.AppWidgetManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.raldator.icon.changernew.appwidget.AppWidget1
import com.raldator.icon.changernew.appwidget.AppWidget2
import com.raldator.icon.changernew.appwidget.AppWidget3
import com.raldator.icon.changernew.appwidget.AppWidget4
import com.raldator.icon.changernew.appwidget.AppWidget5
import com.raldator.icon.changernew.data.data_widget.DataRepository
import com.raldator.icon.changernew.module.RetrofitClient
import com.raldator.icon.changernew.server.ThemeServer
import com.raldator.icon.changernew.ui.activity.HelpActivity
import com.raldator.icon.changernew.ui.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetSetTest {
    /**
     * Starts when the test instance is built, and JUnit builds one per test method, so each test
     * gets its own port and download counts.
     */
    private val server = ThemeServer().start()
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun pointAtServer() {
        // Runs before the test body, so the property already holds this instance's URL when the
        // activity is built.
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Compares only pixel (0, 0). A drawable that is not a BitmapDrawable throws
     * ClassCastException, which is why the wait below checks the type first.
     */
    private fun colorOf(image: ImageView) = (image.drawable as BitmapDrawable).bitmap.getPixel(0, 0)

    private fun assetColor(path: String) =
        app.assets.open(path).use { BitmapFactory.decodeStream(it) }.getPixel(0, 0)

    /**
     * Each call consumes the next recorded start, so the two checks at the end read two separate
     * launches in order.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity.component!!.className

    @Test
    fun setWidgetPutsTheSelectedSetOnThePlacedWidgets() {
        // The ids stay in provider order, so index k pairs with asset widget_{k+1}.webp in the
        // checks below.
        val ids = listOf(AppWidget1::class.java, AppWidget2::class.java, AppWidget3::class.java,
            AppWidget4::class.java, AppWidget5::class.java).map { placeWidget(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<TabLayout>(R.id.tabMain).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val sets = activity.findViewById<TabLayout>(R.id.tabMenu)
        assertEquals(listOf("Pastel", "Neon", "Mono"), (0 until sets.tabCount).map { sets.getTabAt(it)!!.text })

        sets.getTabAt(1)!!.select()
        // The preview follows the selected set.
        val preview = activity.findViewById<RecyclerView>(R.id.frameContent)
        val neon = assetColor("Widget/widget2/widget_1.webp")
        // The preview image arrives asynchronously. The wait ends once item 0 shows widget2's
        // first colour, proving tab index 1 maps to folder widget2.
        Testing.idleUntil {
            val image = preview.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<ImageView>(R.id.iv_widget_1)
            image?.drawable is BitmapDrawable && colorOf(image!!) == neon
        }

        val setWidget = activity.findViewById<View>(R.id.tv_set_widget)
        setWidget.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The stored set counts from 1: tab index 1 gives 2 here, and tab index 2 gives 3 below,
        // matching folders widget2 and widget3.
        assertEquals(2, DataRepository.currentWidgetSet)
        ids.forEachIndexed { k, id ->
            assertEquals(assetColor("Widget/widget2/widget_${k + 1}.webp"),
                colorOf(widgets.getViewFor(id).findViewById(R.id.iv_app)))
        }
        val guide = ShadowDialog.getLatestDialog()
        assertTrue(guide.isShowing)
        guide.dismiss()

        // Later choices skip the guide.
        sets.getTabAt(2)!!.select()
        setWidget.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, DataRepository.currentWidgetSet)
        assertEquals(assetColor("Widget/widget3/widget_5.webp"),
            colorOf(widgets.getViewFor(ids[4]).findViewById(R.id.iv_app)))
        // The same dialog object means no newer dialog was shown by the second apply.
        assertSame(guide, ShadowDialog.getLatestDialog())

        // Tapping a placed widget's icon launches MainActivity, and the toolbar done button
        // launches HelpActivity.
        widgets.getViewFor(ids[0]).findViewById<View>(R.id.iv_app).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted())
        activity.findViewById<View>(R.id.imvToolbarDone).performClick()
        assertEquals(HelpActivity::class.java.name, nextStarted())
    }
}
