/*
 * Places app widgets as a launcher would and checks that a picture chosen for one widget fills
 * only that widget. placeWidget finds the provider in the manifest and reads initialLayout from
 * its meta-data XML. It then asks Robolectric's AppWidgetManager shadow to create the widget,
 * which gives a new id each call. storeImage writes a PNG and stores its path under a size key.
 * tapWidget clicks the widget's empty view and builds the WidgetUseSetActivity it starts; tapping
 * an image there updates the widget, whose view is read back from the shadow.
 */
package com.raldator.icon.changernew

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.raldator.icon.changernew.appwidget.MyWidget2x2
import com.raldator.icon.changernew.appwidget.MyWidget4x2
import com.raldator.icon.changernew.appwidget.MyWidget4x4
import com.raldator.icon.changernew.ui.activity.WidgetUseSetActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser

/**
 * Places a widget as a launcher does: the provider is found through the manifest, drawn with its
 * appwidget-provider XML's initialLayout, then asked to update.
 */
internal fun placeWidget(provider: Class<out AppWidgetProvider>): Int {
    val app = RuntimeEnvironment.getApplication()
    // GET_META_DATA is needed by loadXmlMetaData below. single fails unless the class is declared
    // exactly once as a receiver of widget updates.
    val receiver = app.packageManager.queryBroadcastReceivers(
        Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName),
        PackageManager.GET_META_DATA
    ).single { it.activityInfo.name == provider.name }.activityInfo
    val xml = receiver.loadXmlMetaData(app.packageManager, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
    // The parser starts before the document; this moves it to the root tag so that its attributes
    // can be read.
    while (xml.eventType != XmlPullParser.START_TAG) xml.next()
    // Gives 0 when initialLayout is absent.
    val layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0)
    // Inflates the layout, runs the provider's update and returns the new widget's id.
    return shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout)
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoWidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /** Saves a one-colour picture and stores it under key, as the theme's widget page does. */
    private fun storeImage(key: String, color: Int) {
        val file = File(app.filesDir, "$key.png")
        // A small single-colour bitmap, so any pixel of the loaded image shows the colour.
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Stored as a JSON array of paths, here holding one entry.
        App.dataStore.encode(key, Gson().toJson(listOf(file.path)))
    }

    /** Taps the placed widget and opens the screen its tap starts. */
    private fun tapWidget(id: Int): WidgetUseSetActivity {
        // Clicking fires the widget's PendingIntent, and the started intent is recorded on the
        // application.
        widgets.getViewFor(id).findViewById<View>(R.id.mw_widget_empty).performClick()
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(WidgetUseSetActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WidgetUseSetActivity::class.java, intent).setup().get()
    }

    @Test
    fun tappedImageFillsThePlacedWidget() {
        // The 4x2 widget reads the medium list.
        storeImage("key_list_medium_widget", Color.RED)
        val id = placeWidget(MyWidget4x2::class.java)
        val screen = tapWidget(id)
        assertEquals("Widget 4x2", screen.findViewById<TextView>(R.id.tvToolBar).text)
        val images = screen.findViewById<RecyclerView>(R.id.rcvImage)
        // The images bind after a frame, so the test waits for the first holder before the tap.
        Testing.idleUntil { images.findViewHolderForAdapterPosition(0) != null }
        images.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Read after the tap, so the checks see the widget as updated.
        val widget = widgets.getViewFor(id)
        val photo = widget.findViewById<ImageView>(R.id.imvPhoto)
        assertEquals(View.VISIBLE, photo.visibility)
        // The centre pixel of the 8x8 picture must be the stored red.
        assertEquals(Color.RED, (photo.drawable as BitmapDrawable).bitmap.getPixel(4, 4))
        assertEquals(View.INVISIBLE, widget.findViewById<View>(R.id.txtToTap).visibility)
        assertEquals(View.INVISIBLE, widget.findViewById<View>(R.id.txtSize).visibility)
        assertEquals("Set widget successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachSizeOpensItsOwnListAndEachWidgetItsOwnId() {
        // The 2x2 widget reads the small list.
        storeImage("key_list_small_widget", Color.BLUE)
        val first = placeWidget(MyWidget2x2::class.java)
        // Two widgets of the same size get distinct ids, so the tap below can be tied to one of
        // them.
        val second = placeWidget(MyWidget2x2::class.java)
        val big = placeWidget(MyWidget4x4::class.java)

        val small = tapWidget(second)
        val grid = small.findViewById<RecyclerView>(R.id.rcvImage)
        // Small images show two to a row, and there is one item because one path was stored.
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(1, grid.adapter!!.itemCount)
        Testing.idleUntil { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Only the tapped widget takes the picture.
        assertEquals(View.VISIBLE, widgets.getViewFor(second).findViewById<View>(R.id.imvPhoto).visibility)
        assertEquals(View.GONE, widgets.getViewFor(first).findViewById<View>(R.id.imvPhoto).visibility)

        // Nothing stored for 4x4: its screen shows the empty view.
        val empty = tapWidget(big)
        val shown = ArrayList<View>()
        // Counts the views in the window that show the no-widget text; exactly one must.
        empty.window.decorView.findViewsWithText(shown, empty.getString(R.string.no_widget_saved),
            View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, shown.size)
        assertTrue(empty.findViewById<RecyclerView>(R.id.rcvImage).adapter == null)
        // Opened with no widget id, there is no widget to set: no list, and no crash.
        val none = Robolectric.buildActivity(WidgetUseSetActivity::class.java).setup().get()
        assertTrue(none.findViewById<RecyclerView>(R.id.rcvImage).adapter == null)
    }
}
