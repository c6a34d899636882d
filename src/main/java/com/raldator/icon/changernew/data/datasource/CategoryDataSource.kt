/*
 * Pages category content from the API into a Paging library data source, turning each item's image
 * and widget counts into URL lists before a page is handed on. loadInitial fetches whatever page
 * is already set on the shared CategoryRequest. loadAfter writes the next page number into that
 * same request and fetches again. Both paths run the same per-item expansion, and both send
 * failures, including unsuccessful HTTP responses, to one LiveData as a RequestFailure whose
 * Retryable reruns the load. Because loadAfter changes detail, the page sent by a later
 * loadInitial retry depends on the last loadAfter.
 */
package com.raldator.icon.changernew.data.datasource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.raldator.icon.changernew.api.ApiUtils
import com.raldator.icon.changernew.data.model.RequestFailure
import com.raldator.icon.changernew.data.model.WidgetItem
import com.raldator.icon.changernew.data.model.WidgetModel
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.request.CategoryRequest
import com.raldator.icon.changernew.data.request.DetailResponse
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.getLogInstance
import com.raldator.icon.changernew.util.function.Retryable
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * detail is shared mutable state: loadAfter overwrites its page, and every request sends the
 * object as it stands at call time.
 */
class CategoryDataSource(private val apiService: ApiUtils, internal val detail: CategoryRequest) : PageKeyedDataSource<Int, ChildContent>() {
    /**
     * Only this class posts failures. Observers get the read-only view below.
     */
    private val mutableRequestFailure = MutableLiveData<RequestFailure>()

    val requestFailureLiveData: LiveData<RequestFailure>
        get() = mutableRequestFailure

    /**
     * params is not used to build the request, so the requested load size has no effect. The page
     * comes only from detail.
     */
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ChildContent>) {
        apiService.endpoints.getCategory(detail).enqueue(object : Callback<DetailResponse> {
            override fun onResponse(call: Call<DetailResponse>, response: Response<DetailResponse>) {
                getLogInstance().e("======================= FIRST" + detail.page)
                // Unsuccessful responses are wrapped in HttpException and sent to onFailure, so
                // they take the same retry and report path as network errors.
                if (response.isSuccessful) {
                    // A null body or null data becomes an empty list, so the callback still gets a
                    // page, with size 0.
                    val data: List<ChildContent> = response.body()?.data ?: emptyList()
                    for (item in data) {
                        val listPreviewImage = ArrayList<String>()
                        // The range is inclusive: preview = 3 adds theme1-min.png, theme2-min.png
                        // and theme3-min.png under url followed by folder.
                        if (item.preview != 0) {
                            for (i in 1..item.preview) {
                                // url and folder are joined with no separator, so url "a/" and
                                // folder "b" give "a/b/theme1-min.png".
                                listPreviewImage.add("""${item.url}${item.folder}/theme${i}-min.png""")
                            }
                        }
                        item.listPreviewImage = listPreviewImage
                        val listWallpaper = ArrayList<String>()
                        if (item.wallpaper != 0) {
                            for (i in 1..item.wallpaper) {
                                listWallpaper.add("""${item.url}${item.folder}/wallpaper${i}-min.png""")
                            }
                        }
                        item.listWallpaper = listWallpaper
                        // listWidget always gets three entries, in the order small, medium, big. A
                        // count of 0 still adds its entry, with an empty list.
                        val listWidget = ArrayList<WidgetItem>()
                        val listWidgetSmall = ArrayList<WidgetModel>()
                        if (item.widgetSmall != 0) {
                            for (i in 1..item.widgetSmall) {
                                // The model keeps the bare file name next to the full URL. For
                                // example, widgetSmall = 2 gives small1.png and small2.png.
                                val url = item.url + item.folder + "/small" + i + ".png"
                                listWidgetSmall.add(WidgetModel("small${i}.png", url))
                            }
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_SMALL_WIDGET, listWidgetSmall))
                        val listWidgetMedium = ArrayList<WidgetModel>()
                        if (item.widgetMedium != 0) {
                            for (i in 1..item.widgetMedium) {
                                val url = item.url + item.folder + "/medium" + i + ".png"
                                listWidgetMedium.add(WidgetModel("medium${i}.png", url))
                            }
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_MEDIUM_WIDGET, listWidgetMedium))
                        val listWidgetBig = ArrayList<WidgetModel>()
                        if (item.widgetBig != 0) {
                            for (i in 1..item.widgetBig) {
                                val url = item.url + item.folder + "/big" + i + ".png"
                                listWidgetBig.add(WidgetModel("big${i}.png", url))
                            }
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_BIG_WIDGET, listWidgetBig))
                        item.listWidget = listWidget
                    }
                    // The arguments are position 0, a total count equal to this page's size, no
                    // previous key, and the current page as the next key. loadAfter then adds 1,
                    // so page 1 leads to a request for page 2.
                    callback.onResult(data, 0, data.size, null, detail.page)
                } else onFailure(call, HttpException(response))
            }

            override fun onFailure(call: Call<DetailResponse>, t: Throwable) {
                getLogInstance().e("===onFailure " + t.stackTraceToString())
                val retryable = object : Retryable {
                    override fun retry() {
                        // The retry sends detail as it is now, which may carry a page set by a
                        // later loadAfter.
                        loadInitial(params, callback)
                    }
                }
                handleError(retryable, t)
            }
        })
    }

    /**
     * This stays empty. loadInitial passes a null previous key, so the paging library has no
     * earlier page to ask for.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ChildContent>) {
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ChildContent>) {
        // The key is the page last fetched, so a key of 2 requests page 3. This write changes the
        // request shared with loadInitial.
        detail.page = params.key + 1
        apiService.endpoints.getCategory(detail).enqueue(object : Callback<DetailResponse> {
            override fun onResponse(call: Call<DetailResponse>, response: Response<DetailResponse>) {
                getLogInstance().e("======================= SECOND" + detail.page)
                if (response.isSuccessful) {
                    // This expansion repeats the one in loadInitial line for line, so a change to
                    // the URL patterns must be made in both.
                    val data: List<ChildContent> = response.body()?.data ?: emptyList()
                    for (item in data) {
                        val listPreviewImage = ArrayList<String>()
                        if (item.preview != 0) {
                            for (i in 1..item.preview) {
                                listPreviewImage.add("""${item.url}${item.folder}/theme${i}-min.png""")
                            }
                        }
                        item.listPreviewImage = listPreviewImage
                        val listWallpaper = ArrayList<String>()
                        if (item.wallpaper != 0) {
                            for (i in 1..item.wallpaper) {
                                listWallpaper.add("""${item.url}${item.folder}/wallpaper${i}-min.png""")
                            }
                        }
                        item.listWallpaper = listWallpaper
                        val listWidget = ArrayList<WidgetItem>()
                        val listWidgetSmall = ArrayList<WidgetModel>()
                        if (item.widgetSmall != 0) {
                            for (i in 1..item.widgetSmall) {
                                val url = item.url + item.folder + "/small" + i + ".png"
                                listWidgetSmall.add(WidgetModel("small${i}.png", url))
                            }
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_SMALL_WIDGET, listWidgetSmall))
                        val listWidgetMedium = ArrayList<WidgetModel>()
                        if (item.widgetMedium != 0) {
                            for (i in 1..item.widgetMedium) {
                                val url = item.url + item.folder + "/medium" + i + ".png"
                                listWidgetMedium.add(WidgetModel("medium${i}.png", url))
                            }
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_MEDIUM_WIDGET, listWidgetMedium))
                        val listWidgetBig = ArrayList<WidgetModel>()
                        if (item.widgetBig != 0) {
                            for (i in 1..item.widgetBig) {
                                val url = item.url + item.folder + "/big" + i + ".png"
                                listWidgetBig.add(WidgetModel("big${i}.png", url))
                            }
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_BIG_WIDGET, listWidgetBig))
                        item.listWidget = listWidget
                    }
                    // The next key is the page just fetched.
                    callback.onResult(data, detail.page)
                } else onFailure(call, HttpException(response))
            }

            // Unlike the retry in loadInitial, this one does not depend on detail's current page,
            // because loadAfter recomputes the page from params.key.
            override fun onFailure(call: Call<DetailResponse>, t: Throwable) {
                getLogInstance().e("===onFailure " + t.stackTraceToString())
                // The retry reruns loadAfter with the same params and callback, so it requests
                // the same page again.
                val retryable = object : Retryable {
                    override fun retry() {
                        loadAfter(params, callback)
                    }
                }
                handleError(retryable, t)
            }
        })
    }

    /**
     * A throwable with no message is reported as the text "null". postValue can be called from any
     * thread. If several failures are posted before the main thread runs, observers receive only
     * the last one.
     */
    internal fun handleError(retryable: Retryable, t: Throwable) {
        mutableRequestFailure.postValue(RequestFailure(retryable, t.message.toString()))
    }


}
