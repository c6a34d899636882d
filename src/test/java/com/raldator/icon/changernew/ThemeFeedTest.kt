/*
 * Checks the Home feed, the galleries behind See more, categories, search, and retries after
 * failed pages, against a local ThemeServer. Expected titles come from server.catalog.themes, so
 * the checks follow whatever data the server holds. home() starts MainActivity and waits for its
 * five rows. shown scrolls a list to a position and waits for its holder, so items are read as a
 * user reaches them. titles copies the pages loaded so far by a gallery, category or search
 * adapter, dropping null placeholders and the empty-titled ad item. The last test points requests
 * at a path that always fails, then back, and drives each data source's retry.
 */
package com.raldator.icon.changernew

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import com.raldator.icon.changernew.data.datasource.CategoryDataSource
import com.raldator.icon.changernew.data.datasource.DetailDataSource
import com.raldator.icon.changernew.data.model.RequestFailure
import com.raldator.icon.changernew.data.model.search.SearchDataSource
import com.raldator.icon.changernew.module.RetrofitClient
import com.raldator.icon.changernew.server.ThemeServer
import com.raldator.icon.changernew.ui.activity.CategoriesDetailActivity
import com.raldator.icon.changernew.ui.activity.CategoryThemeDetail
import com.raldator.icon.changernew.ui.activity.GalleryDetailActivity
import com.raldator.icon.changernew.ui.activity.MainActivity
import com.raldator.icon.changernew.ui.activity.SearchActivity
import com.raldator.icon.changernew.ui.adapter.GalleryAdapter
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.ui.viewmodel.MainViewModel
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The home feed, gallery lists, categories and search, against the stand-in theme server. */
@RunWith(RobolectricTestRunner::class)
class ThemeFeedTest {
    private var server = ThemeServer().start()
    /**
     * These are getters, so each read reflects the catalog of the current server.
     */
    private val themes get() = server.catalog.themes
    /**
     * Every title ordered by sort, the Discover order. Galleries page through all of it, while the
     * home row shows the first 10.
     */
    private val discover get() = themes.sortedBy { it.sort }.map { it.title }

    @Before
    fun pointAtServer() {
        System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    /** Starts MainActivity and waits for the five rows of the Home tab. */
    private fun home(): Pair<ActivityController<MainActivity>, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val rows = main.get().findViewById<RecyclerView>(R.id.rcvContent)
        // The rows fill from the server off the main thread, so the looper runs until all five are
        // there.
        Testing.idleUntil { rows.adapter!!.itemCount == 5 }
        return main to rows
    }

    /** Scrolls to position, as the user does, and gives the row's view once it is laid out. */
    private fun RecyclerView.shown(position: Int): View {
        // The new position is laid out only on a later frame, hence the poll before the holder is
        // read.
        scrollToPosition(position)
        Testing.idleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Titles of the themes in a gallery list, the ad slot's placeholder left out. */
    private fun titles(adapter: GalleryAdapter?) =
        adapter?.currentList?.snapshot().orEmpty().mapNotNull { it?.title?.takeIf(String::isNotEmpty) }

    private fun titlesOf(id: Int, list: View): String {
        val items = list.findViewById<RecyclerView>(R.id.rcvItem)
        // Joined with the default ", " separator, the same form as the expected strings. Each item
        // is scrolled to before its text is read.
        return (0 until items.adapter!!.itemCount).joinToString { items.shown(it).text(id) }
    }

    @Test
    fun homeShowsTheServersFeedAndTheStoredOneWhenOffline() {
        val downloads = themes.sortedByDescending { it.downloads }.map { it.title }
        val newest = themes.sortedByDescending { it.createdAt }.map { it.title }
        // Each row's header paired with its first 10 titles; Categories holds a fixed list of four
        // genres.
        val expected = listOf(
            "Discover" to discover.take(10).joinToString(),
            "Categories" to "Cute, Nature, Dark, Minimal",
            "Top Download" to downloads.take(10).joinToString(),
            "Newest" to newest.take(10).joinToString(),
        )
        fun check(rows: RecyclerView) {
            // Position 0 is the search row, so the content rows start at 1.
            assertNotNull(rows.shown(0).findViewById<EditText>(R.id.edt_search_text))
            for ((i, row) in expected.withIndex()) {
                val view = rows.shown(i + 1)
                // The Categories row shows its item names in a different view id.
                val name = if (i == 1) R.id.txtCategoryName else R.id.txtLabel
                assertEquals(row, view.text(R.id.txtCategory) to titlesOf(name, view))
            }
        }
        val (main, rows) = home()
        check(rows)
        // The answer is also written to the database, with the Discover list cut to the same 10.
        assertEquals(discover.take(10), App.DB.dataMainDao().getAllDataResponse()!!.discover.map { it.title })
        // The home view goes with its observer, while its activity stays.
        val fragments = main.get().supportFragmentManager
        // commitNow detaches at once, so the check below already sees the view's observer removed.
        fragments.beginTransaction().detach(fragments.findFragmentByTag("home")!!).commitNow()
        assertFalse(App.liveViewModel.mainLiveData.hasObservers())

        main.pause().stop().destroy()
        // With the server stopped every request fails, so the next home must fill from stored
        // data.
        server.stop()
        // A new start is a new process, which holds no answer in memory.
        App.liveViewModel = MainViewModel()
        check(home().second)
    }

    @Test
    fun seeMoreOpensTheGalleryListsThatPageAsTheyScroll() {
        val (main, rows) = home()
        val firsts = mapOf(
            "Discover" to discover.first(),
            "Top Download" to themes.maxByOrNull { it.downloads }!!.title,
            "Newest" to themes.maxByOrNull { it.createdAt }!!.title,
        )
        // Cleared so that the native-ad request checked below comes from the galleries.
        MobileAds.requests.clear()
        var gallery: GalleryDetailActivity? = null
        // Rows 4, 3 and 1 are Newest, Top Download and Discover. Discover comes last, so its
        // gallery is the one paged through below.
        for ((row, title) in listOf(4 to "Newest", 3 to "Top Download", 1 to "Discover")) {
            rows.shown(row).findViewById<View>(R.id.txtSeeMore).performClick()
            val intent = shadowOf(main.get()).nextStartedActivity
            gallery = Robolectric.buildActivity(GalleryDetailActivity::class.java, intent).setup().get()
            assertEquals(title, gallery.window.decorView.text(R.id.tvToolBar))
            Testing.idleUntil { titles(gallery.adapter).isNotEmpty() }
            // The first loaded title is the row's first theme: lowest sort, most downloads or
            // latest creation.
            assertEquals(firsts[title], titles(gallery.adapter).first())
        }
        val list = gallery!!.findViewById<RecyclerView>(R.id.rcvDetail)
        // Position 2 of a gallery list is the native-ad slot.
        assertNotNull(list.shown(2).findViewById<View>(R.id.nativeAds))
        assertTrue(Constant.UNIT_ID_AD_NATIVE_APP in MobileAds.requests)
        Testing.idleUntil {
            // Scrolling to the last loaded item asks for the next page. The poll repeats this
            // until every catalog title has loaded, in Discover order.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            titles(gallery.adapter) == discover
        }
    }

    @Test
    fun categoryFromTheHomeRowOrTheGridShowsOnlyItsThemes() {
        val (main, rows) = home()
        // Position 2 is the Categories row, and its first item is Cute.
        val row = rows.shown(2)
        row.findViewById<RecyclerView>(R.id.rcvItem).shown(0).performClick()
        val fromRow = shadowOf(main.get()).nextStartedActivity
        assertEquals(CategoryThemeDetail::class.java.name, fromRow.component!!.className)
        // The category is passed by name in the "name" extra.
        assertEquals("Cute", fromRow.getStringExtra("name"))

        row.findViewById<View>(R.id.txtSeeMore).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        val grid = Robolectric.buildActivity(CategoriesDetailActivity::class.java, intent).setup().get()
        assertEquals("Categories", grid.window.decorView.text(R.id.tvToolBar))
        // Item 1 of the category grid is Nature.
        grid.findViewById<RecyclerView>(R.id.rcvDetail).shown(1).performClick()
        val detail = Robolectric.buildActivity(CategoryThemeDetail::class.java,
            shadowOf(grid).nextStartedActivity).setup().get()
        assertEquals("Nature", detail.window.decorView.text(R.id.tvToolBar))
        // Expected: all of Nature's themes in sort order, once paging is done.
        val nature = themes.sortedBy { it.sort }.filter { "Nature" in it.genres }.map { it.title }
        Testing.idleUntil { titles(detail.adapter) == nature }
        // A list with no ad placeholder shows its third theme where a gallery list has the ad.
        assertEquals(nature[2], detail.findViewById<RecyclerView>(R.id.rcvDetail).shown(2).text(R.id.txtLabel))
    }

    @Test
    fun searchRowFindsThemesByKeyword() {
        val (_, rows) = home()
        // Clicking the search row's field opens SearchActivity, whose intent is recorded on the
        // application.
        rows.shown(0).findViewById<View>(R.id.edt_search_text).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val field = search.findViewById<EditText>(R.id.edt_search_text)
        val empty = search.findViewById<View>(R.id.textSearch)
        // Sets the text and fires the keyboard's search action, the path a user's search key
        // takes.
        fun find(keyword: String) {
            field.setText(keyword)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        find("")
        assertEquals("Please enter keyword", ShadowToast.getTextOfLatestToast())
        find("zebra")
        // After the screen's 3 s check finds no match, the empty view shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, empty.visibility)

        // Surrounding spaces and the capital letter do not stop the keyword from matching.
        find(" Cute ")
        // The loading view shows as soon as the search starts.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.loadingView).visibility)
        // In the data, the themes with "cute" in their title or genres are those of Cute.
        val cute = themes.sortedBy { it.sort }.filter { "Cute" in it.genres }.map { it.title }
        Testing.idleUntil { titles(search.adapter) == cute }
        // The 3 s check runs again after the results have arrived; it must leave the empty view
        // hidden and the loader gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.INVISIBLE, empty.visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.loadingView).visibility)
    }

    @Test
    fun pagesAnsweredWithAnErrorLoadWhenTheirRetryRuns() {
        // Under this path every answer is an error status (404).
        fun answerErrors(on: Boolean) =
            System.setProperty(RetrofitClient.BASE_URL_PROPERTY, server.baseUrl + if (on) "gone/" else "")
        answerErrors(true)
        // Built while the error path is set, so its own requests fail too.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        GalleryDetailActivity.launch(main, "discover")
        val app = RuntimeEnvironment.getApplication()
        // Created but not yet on screen, so no row is bound and no next page is asked for.
        val screens = listOf(
            Robolectric.buildActivity(GalleryDetailActivity::class.java, shadowOf(main).nextStartedActivity),
            Robolectric.buildActivity(CategoryThemeDetail::class.java,
                Intent(app, CategoryThemeDetail::class.java).putExtra("name", "Cute")),
            Robolectric.buildActivity(SearchActivity::class.java),
        ).map { it.create().start().resume() }
        // The search sends its first request here, while errors are on.
        screens[2].get().findViewById<EditText>(R.id.edt_search_text).run {
            setText("cute")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        fun adapter(i: Int) = when (val a = screens[i].get()) {
            is GalleryDetailActivity -> a.adapter
            is CategoryThemeDetail -> a.adapter
            else -> (a as SearchActivity).adapter
        }
        // Each data source keeps its last failure in a LiveData; the failure's retryable reruns
        // the request that failed.
        fun failure(i: Int): RequestFailure? = when (val source = adapter(i)!!.currentList!!.dataSource) {
            is DetailDataSource -> source.getRequestFailureLiveData().value
            is CategoryDataSource -> source.requestFailureLiveData.value
            else -> (source as SearchDataSource).getRequestFailureLiveData().value
        }
        fun retryAll(before: List<RequestFailure?>) {
            // A failure counts only if it is not the object seen before, so no retry runs on an
            // old failure. The base URL is switched back before retrying; otherwise the retries
            // would fail again.
            Testing.idleUntil { screens.indices.all { failure(it).let { f -> f != null && f !== before[it] } } }
            val failures = screens.indices.map { failure(it)!! }
            answerErrors(false)
            failures.forEach { it.retryable.retry() }
        }

        val search = screens[2].get()
        Testing.idleUntil { failure(2) != null }
        // The search's 3 s check finds no result yet...
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.textSearch).visibility)
        retryAll(listOf(null, null, null))
        // Each list's first page holds 10 themes.
        Testing.idleUntil { screens.indices.all { titles(adapter(it)).size == 10 } }
        // ...and the results that come later replace its empty state.
        assertEquals(View.INVISIBLE, search.findViewById<View>(R.id.textSearch).visibility)
        // Kept so that the next retryAll waits for failures newer than these.
        val firstFailures = screens.indices.map { failure(it) }
        answerErrors(true)
        // On screen, binding the first page asks for the second, which fails.
        screens.forEach { it.visible() }
        // Retries the failed second pages once errors are off again.
        retryAll(firstFailures)
        val cute = themes.sortedBy { it.sort }.filter { "Cute" in it.genres }.map { it.title }
        // The gallery now holds its first 20 Discover titles. The category and search lists both
        // hold every Cute theme.
        Testing.idleUntil {
            titles(adapter(0)).take(20) == discover.take(20) &&
                titles(adapter(1)) == cute && titles(adapter(2)) == cute
        }
    }
}
