/*
 * Starts MainActivity against a local ThemeServer and switches through its five tabs, checking
 * that each shows its own fragment. It then waits for the Home feed and saves a screenshot of the
 * window. Native graphics mode makes that screenshot hold real pixels.
 */
package com.raldator.icon.changernew

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.raldator.icon.changernew.module.RetrofitClient
import com.raldator.icon.changernew.server.ThemeServer
import com.raldator.icon.changernew.ui.activity.MainActivity
import com.raldator.icon.changernew.ui.fragment.HomeFragment
import com.raldator.icon.changernew.ui.fragment.LauncherFragment
import com.raldator.icon.changernew.ui.fragment.SettingFragment
import com.raldator.icon.changernew.ui.fragment.WallpaperFragment
import com.raldator.icon.changernew.ui.fragment.WidgetFragment
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    private val server = ThemeServer().start()

    @Before
    fun pointAtServer() {
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun mainActivityShowsEachTabAndItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabMain)
        assertEquals(5, tabs.tabCount)
        val screens = listOf(HomeFragment::class.java, WidgetFragment::class.java,
            WallpaperFragment::class.java, LauncherFragment::class.java, SettingFragment::class.java)
        // Going from the last tab back to the first makes every select a change of tab. It also
        // ends on Home, whose list is read below.
        for (position in 4 downTo 0) {
            tabs.getTabAt(position)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            // single fails when no fragment or more than one is visible, so the other tabs'
            // screens must be hidden.
            val shown = activity.supportFragmentManager.fragments.single { it.isVisible }
            assertEquals(screens[position], shown.javaClass)
            assertTrue(shown.requireView().isShown)
        }
        val home = activity.findViewById<RecyclerView>(R.id.rcvContent)
        // Waits for the five server-filled rows, so the screenshot shows the loaded feed.
        Testing.idleUntil { home.adapter!!.itemCount == 5 }
        Testing.screenshot(activity, "main-activity.png")
    }
}
