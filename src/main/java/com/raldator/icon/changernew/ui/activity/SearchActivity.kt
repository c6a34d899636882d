/*
 * Runs a search screen. The user types a keyword and presses the keyboard's search action. The
 * keyword is trimmed and lowercased, built into a page-1 SearchRequest and passed to
 * SearchViewModel, whose LiveData feeds paged ChildContent lists into the GalleryAdapter. Two
 * paths decide whether the results list, the loading view or the empty-state text is shown: a
 * check 3 seconds after each search, and an adapter observer that reveals results inserted later.
 * A clear icon appears while the field has text, and tapping a result opens PreviewThemeActivity.
 */
package com.raldator.icon.changernew.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.raldator.icon.changernew.R
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.model.search.SearchRequest
import com.raldator.icon.changernew.ui.adapter.GalleryAdapter
import com.raldator.icon.changernew.ui.base.BaseActivity
import com.raldator.icon.changernew.ui.extension.hideKeyboard
import com.raldator.icon.changernew.ui.interfaces.OnClickGalleryListener
import com.raldator.icon.changernew.ui.viewmodel.SearchViewModel
import com.raldator.icon.changernew.ui.widget.ScollLinearLayoutManager
import com.raldator.icon.changernew.util.MainThreadExecutor
import kotlinx.android.synthetic.main.activity_search.*
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

class SearchActivity : BaseActivity(), OnClickGalleryListener {

    /**
     * A new view model is built with each instance of this activity.
     */
    private var liveViewModel = SearchViewModel()

    var adapter: GalleryAdapter? = null

    var detailRequest: SearchRequest? = null

    /**
     * Set in onCreate and needed before any search, because getTheme receives it through a
     * non-null assertion.
     */
    private var executor: MainThreadExecutor? = null

    var mLayoutManager: ScollLinearLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        executor = MainThreadExecutor()

        // The activity is passed both as context and as the click listener, so item taps come back
        // to onItemClick.
        adapter = GalleryAdapter(this, this)

        mLayoutManager = ScollLinearLayoutManager(this)

        recycvleViewSearch.layoutManager = mLayoutManager

        OverScrollDecoratorHelper.setUpOverScroll(recycvleViewSearch, OverScrollDecoratorHelper.ORIENTATION_VERTICAL)

        recycvleViewSearch.adapter = adapter
        // Results that arrive after the 3 s check below replace its empty state.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (itemCount > 0) {
                    textSearch.visibility = View.INVISIBLE
                    recycvleViewSearch.visibility = View.VISIBLE
                    loadingView.visibility = View.GONE
                }
            }
        })

        edt_search_text.addTextChangedListener(object : TextWatcher {
            // The icon's visibility follows every edit, including the programmatic ones from the
            // clear button and the trim-on-search step.
            override fun afterTextChanged(s: Editable) {

                if (s.toString().isNotEmpty()) {
                    iv_clear_text.visibility = View.VISIBLE
                } else {
                    iv_clear_text.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        iv_clear_text.setOnClickListener {
            // Emptying the field runs afterTextChanged, which hides this icon again.
            edt_search_text.setText("")
        }



        // This only installs the editor action listener; no search runs until the user presses the
        // search key.
        getSearch()
    }


    private fun getSearch() {

        edt_search_text.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Every other editor action skips the search and still reaches the false return
                // below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    textSearch.visibility = View.INVISIBLE
                    val keyword = edt_search_text.text.toString()

                    // Writes the trimmed text back into the field. For example, "  Cats " becomes
                    // "Cats" in the field and "cats" in the request.
                    edt_search_text.setText(keyword.trim())
                    // A keyword of spaces only counts as empty.
                    if (keyword.trim().isEmpty()) {
                        Toast.makeText(
                            this@SearchActivity,
                            "Please enter keyword",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {

                        hideKeyboard()

                        loadingView.visibility = View.VISIBLE

                        detailRequest =
                            SearchRequest(keyword.toLowerCase().trim(), page = 1)

                        detailRequest?.let {

                            // The request must reach the view model before searchLiveData is
                            // observed, so the first list it emits is for this keyword.
                            liveViewModel.getTheme(it, executor!!)
                            liveViewModel.searchLiveData.observe(this@SearchActivity, object : Observer<PagedList<ChildContent>> {
                                override fun onChanged(pagedList: PagedList<ChildContent>?) {
                                    // Each PagedList emitted while this activity's lifecycle is
                                    // active replaces what the adapter shows.
                                    adapter?.submitList(pagedList)
                                }
                            })

                        }

                        // Show the results or the empty-state text once loading has had time to finish
                        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                            override fun run() {

                                // The result is judged by the item count at the moment the delay
                                // ends; a list still loading shows the empty state until its
                                // results arrive.
                                if (adapter?.itemCount == 0) {

                                    textSearch.visibility = View.VISIBLE

                                } else {
                                    textSearch.visibility = View.INVISIBLE

                                    recycvleViewSearch.visibility = View.VISIBLE


                                }
                                // The loading view is hidden after 3000 ms whatever the outcome,
                                // even if loading is still going on.
                                loadingView.visibility = View.GONE
                            }
                        }, 3000)


                    }


                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // also runs.
                return false
            }
        })
    }


    /**
     * Called from GalleryAdapter through OnClickGalleryListener with the tapped item, which is
     * handed unchanged to the preview screen.
     */
    override fun onItemClick(item: ChildContent) {
        PreviewThemeActivity.launch(this, item)
    }


}
