/*
 * Supplies search results to the Paging library one page at a time, keyed by page number. Each
 * load sends the shared, mutable SearchRequest to the search endpoint. It then fills every
 * returned ChildContent with image and widget URL lists built from its url, folder and count
 * fields, and passes the list to the paging callback. loadAfter rewrites the request's page before
 * sending, so the request object carries paging state from one call to the next. Failures,
 * including non-successful HTTP responses, are published as RequestFailure values that hold a
 * retry action.
 */
package com.raldator.icon.changernew.data.model.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.raldator.icon.changernew.api.ApiUtils
import com.raldator.icon.changernew.data.model.RequestFailure
import com.raldator.icon.changernew.data.model.WidgetItem
import com.raldator.icon.changernew.data.model.WidgetModel
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.function.Retryable
import com.raldator.icon.changernew.util.getLogInstance

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class SearchDataSource(private val apiService: ApiUtils, private val detail: SearchRequest):
    PageKeyedDataSource<Int, ChildContent>() {
    /**
     * Failures go here instead of to the paging callbacks, so the UI can observe them and call the
     * retry action each one carries.
     */
    private val requestFailureLiveData = MutableLiveData<RequestFailure>()

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, ChildContent>
    ) {
        // The initial load uses whatever page the request already holds, and that same page
        // becomes the next key.
        apiService.endpoints.getSearch(detail).enqueue(object : Callback<SearchResponse> {
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                getLogInstance().e("===onFailure ${t.stackTraceToString()}")
                // The retry runs this load again with the original params and callback, so the
                // paging list gets the result as if the first attempt had succeeded.
                handleError(object : Retryable{
                    override fun retry() {
                        loadInitial(params, callback)
                    }
                }, t)
            }
            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                getLogInstance().e("======================= FIRST" + detail.page)
                if (response.isSuccessful) {
                    // A null body is treated as an empty page.
                    val items = response.body()?.data ?: emptyList()
                    for (item in items) {
                        val listPreview = arrayListOf<String>()
                        // 1..n is empty when the count is zero or negative, which gives an empty
                        // list. For example, preview = 3 with url "u/" and folder "f" yields
                        // u/f/theme1-min.png through u/f/theme3-min.png.
                        for (i in 1..item.preview) {
                            listPreview.add(item.url + item.folder + "/theme" + i + "-min.png")
                        }
                        item.listPreviewImage = listPreview

                        val listWallpaper = arrayListOf<String>()
                        for (i in 1..item.wallpaper) {
                            listWallpaper.add(item.url + item.folder + "/wallpaper" + i + "-min.png")
                        }
                        item.listWallpaper = listWallpaper

                        // All three size groups are always added, in small, medium, big order,
                        // even when a group has no entries.
                        val listWidget = arrayListOf<WidgetItem>()

                        val listWidgetSmall = arrayListOf<WidgetModel>()
                        for (i in 1..item.widgetSmall) {
                            listWidgetSmall.add(WidgetModel("small${i}.png", item.url + item.folder + "/small" + i + ".png"))
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_SMALL_WIDGET, listWidgetSmall))
                        val listWidgetMedium = arrayListOf<WidgetModel>()
                        for (i in 1..item.widgetMedium) {
                            listWidgetMedium.add(WidgetModel("medium${i}.png", item.url + item.folder + "/medium" + i + ".png"))
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_MEDIUM_WIDGET, listWidgetMedium))
                        val listWidgetBig = arrayListOf<WidgetModel>()
                        for (i in 1..item.widgetBig) {
                            listWidgetBig.add(WidgetModel("big${i}.png", item.url + item.folder + "/big" + i + ".png"))
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_BIG_WIDGET, listWidgetBig))
                        item.listWidget = listWidget
                    }
                    // Position 0 and a null previous key mean nothing is ever loaded before this
                    // page; the total count is taken as this page's size.
                    callback.onResult(items, 0, items.size, null, detail.page)
                } else onFailure(call, HttpException(response))
            }

        })
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ChildContent>) {
        // The key arrives as the last fetched page number, so after an initial page 1 this
        // requests page 2. The assignment also changes the shared request object.
        detail.page = params.key + 1
        apiService.endpoints.getSearch(detail).enqueue(object : Callback<SearchResponse> {
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                getLogInstance().e("===onFailure ${t.stackTraceToString()}")
                handleError(object : Retryable{
                    override fun retry() {
                        // A retry derives the page from params.key again, so repeated retries
                        // request the same page.
                        loadAfter(params, callback)
                    }
                }, t)
            }
            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                getLogInstance().e("======================= SECOND" + detail.page)
                if (response.isSuccessful) {
                    val items = response.body()?.data ?: emptyList()
                    // Same URL building as in loadInitial, so any change to the URL layout must be
                    // made in both places.
                    for (item in items) {
                        val listPreview = arrayListOf<String>()
                        for (i in 1..item.preview) {
                            listPreview.add(item.url + item.folder + "/theme" + i + "-min.png")
                        }
                        item.listPreviewImage = listPreview

                        val listWallpaper = arrayListOf<String>()
                        for (i in 1..item.wallpaper) {
                            listWallpaper.add(item.url + item.folder + "/wallpaper" + i + "-min.png")
                        }
                        item.listWallpaper = listWallpaper

                        val listWidget = arrayListOf<WidgetItem>()

                        val listWidgetSmall = arrayListOf<WidgetModel>()
                        for (i in 1..item.widgetSmall) {
                            listWidgetSmall.add(WidgetModel("small${i}.png", item.url + item.folder + "/small" + i + ".png"))
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_SMALL_WIDGET, listWidgetSmall))
                        val listWidgetMedium = arrayListOf<WidgetModel>()
                        for (i in 1..item.widgetMedium) {
                            listWidgetMedium.add(WidgetModel("medium${i}.png", item.url + item.folder + "/medium" + i + ".png"))
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_MEDIUM_WIDGET, listWidgetMedium))
                        val listWidgetBig = arrayListOf<WidgetModel>()
                        for (i in 1..item.widgetBig) {
                            listWidgetBig.add(WidgetModel("big${i}.png", item.url + item.folder + "/big" + i + ".png"))
                        }
                        listWidget.add(WidgetItem(Constant.TYPE_BIG_WIDGET, listWidgetBig))
                        item.listWidget = listWidget
                    }
                    // The page just fetched becomes the key for the following loadAfter call.
                    callback.onResult(items, detail.page)
                } else onFailure(call, HttpException(response))
            }

        })
    }

    /**
     * Left empty because loadInitial reports no previous key, so the paging library has no earlier
     * page to request.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ChildContent>) {
    }

    /**
     * Exposed as read-only LiveData so that only this class can post failures.
     */
    fun getRequestFailureLiveData(): LiveData<RequestFailure> {
        return requestFailureLiveData
    }

    private fun handleError(retryable: Retryable, throwable: Throwable) {
        // postValue can be called off the main thread, and rapid posts may be merged so that only
        // the last one is delivered. A null exception message becomes the text "null".
        requestFailureLiveData.postValue(RequestFailure(retryable, throwable.message.toString()))
    }
}
