/*
 * Serves a paged list of ChildContent items from the detail endpoint, turning each item's image
 * counts into full image URLs before the paging library sees them. loadInitial sends detail with
 * whatever page it currently holds, adds one placeholder item, and uses that page number as the
 * next key. loadAfter writes key + 1 into the same detail object and repeats the URL building. Any
 * failure, whether network or non-2xx, becomes a RequestFailure posted to LiveData with a
 * Retryable that reruns the same load, which observers reach through getRequestFailureLiveData.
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
import com.raldator.icon.changernew.data.request.DetailRequest
import com.raldator.icon.changernew.data.request.DetailResponse
import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.function.Retryable
import com.raldator.icon.changernew.util.logInstance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * detail is shared by every load and changed in place by loadAfter, so a later loadInitial or
 * retry sends the last page written.
 */
class DetailDataSource(
    private val apiService: ApiUtils,
    private val detail: DetailRequest
) : PageKeyedDataSource<Int, ChildContent>() {


    /**
     * Written with postValue, so it can be set from any thread. Observers may see only the latest
     * value if several posts land before delivery.
     */
    private val requestFailureLiveData = MutableLiveData<RequestFailure>()


    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, ChildContent>
    ) {
        apiService.endpoints.getListDetail(detail).enqueue(object : Callback<DetailResponse> {
            override fun onResponse(call: Call<DetailResponse>, response: Response<DetailResponse>) {
                logInstance.e("======================= FIRST" + detail.page)
                if (response.isSuccessful) {

                    // A successful response with a null body counts as an empty page, so the
                    // initial result is then just the placeholder.
                    val listDetail = response.body()?.data ?: emptyList()
                    for (childContent in listDetail) {

                        val listPreview = ArrayList<String>()
                        // For url "u", folder "f" and preview 3, this yields u +
                        // "f/theme1-min.png" through u + "f/theme3-min.png". A count of zero or
                        // less adds nothing.
                        repeat(childContent.preview) {
                            listPreview.add("${childContent.url}${childContent.folder}/theme${it + 1}-min.png")
                        }
                        childContent.listPreviewImage = listPreview

                        val listWallpaper = ArrayList<String>()
                        repeat(childContent.wallpaper) {
                            listWallpaper.add("${childContent.url}${childContent.folder}/wallpaper${it + 1}-min.png")
                        }
                        childContent.listWallpaper = listWallpaper


                        //get widget
                        var listWidgetItem = ArrayList<WidgetItem>()

                        // listWidget always holds three WidgetItem entries in the order small,
                        // medium, big, even when a count is zero and its list is empty.
                        var smallWidget = ArrayList<WidgetModel>()
                        repeat(childContent.widgetSmall) {
                            // Widget files lack the "-min" suffix used for previews and
                            // wallpapers. The bare file name is kept beside the full URL in
                            // WidgetModel.
                            var folderImage = "${childContent.url}${childContent.folder}/small${it + 1}.png"
                            smallWidget.add(WidgetModel("small${it + 1}.png",folderImage))
                        }
                        listWidgetItem.add(WidgetItem(Constant.TYPE_SMALL_WIDGET,smallWidget))

                        var mediumWidget = ArrayList<WidgetModel>()
                        repeat(childContent.widgetMedium) {
                            var folderImage = "${childContent.url}${childContent.folder}/medium${it + 1}.png"
                            mediumWidget.add(WidgetModel("medium${it + 1}.png",folderImage))
                        }
                        listWidgetItem.add(WidgetItem(Constant.TYPE_MEDIUM_WIDGET,mediumWidget))

                        var bigWidget = ArrayList<WidgetModel>()
                        repeat(childContent.widgetBig) {
                            var folderImage = "${childContent.url}${childContent.folder}/big${it + 1}.png"
                            bigWidget.add(WidgetModel("big${it + 1}.png",folderImage))
                        }
                        listWidgetItem.add(WidgetItem(Constant.TYPE_BIG_WIDGET,bigWidget))
                        childContent.listWidget = listWidgetItem


                    }
                    // Copied into a new mutable list because the body list, or the emptyList
                    // fallback, may not accept insertion.
                    val listData = arrayListOf<ChildContent>()
                    listData.addAll(listDetail)
                    // Placeholder item at position 2, or at the end of a shorter list
                    listData.add(minOf(2, listData.size), ChildContent.emptyContent)

                    // Arguments are data, start position 0, total count, previous key and next
                    // key. The total count is numberItem + 1 to cover the inserted placeholder. A
                    // null previous key means no earlier page exists. The next key is the page
                    // just sent, so with page 1 the first loadAfter receives key 1 and requests
                    // page 2.
                    callback.onResult(
                        listData, 0, detail.numberItem + 1, null, detail.page
                    )
                    return
                } else onFailure(call, HttpException(response))

            }

            // Reached both from Retrofit on network errors and from onResponse for non-2xx replies
            // wrapped in HttpException. The retry reuses the original params and callback, so a
            // successful retry still delivers to the paging library.
            override fun onFailure(call: Call<DetailResponse>, t: Throwable) {
                logInstance.e("===onFailure " + t.stackTraceToString())
                val retryable = object : Retryable {
                    override fun retry() {
                        loadInitial(params, callback)
                    }
                }
                handleError(retryable, t)
            }

        })
    }

    /**
     * Never asked for data, because loadInitial passes a null previous key.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ChildContent>) {

    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ChildContent>) {
        // Set before sending, because the request object itself carries the page. For key 2 this
        // asks for page 3, and that same page then becomes the next key.
        detail.page = params.key + 1
        apiService.endpoints.getListDetail(detail).enqueue(object : Callback<DetailResponse> {
            override fun onResponse(call: Call<DetailResponse>, response: Response<DetailResponse>) {
                logInstance.e("======================= SECOND" + detail.page)
                if (response.isSuccessful) {

                    // Later pages get no placeholder. Each item is expanded the same way as in
                    // loadInitial.
                    val listData = response.body()?.data ?: emptyList()
                    for (childContent in listData) {

                        val listPreview = ArrayList<String>()
                        repeat(childContent.preview) {
                            listPreview.add("${childContent.url}${childContent.folder}/theme${it + 1}-min.png")
                        }
                        childContent.listPreviewImage = listPreview

                        val listWallpaper = ArrayList<String>()
                        repeat(childContent.wallpaper) {
                            listWallpaper.add("${childContent.url}${childContent.folder}/wallpaper${it + 1}-min.png")
                        }
                        childContent.listWallpaper = listWallpaper

                        //get widget
                        var listWidgetItem = ArrayList<WidgetItem>()

                        var smallWidget = ArrayList<WidgetModel>()
                        repeat(childContent.widgetSmall) {
                            var folderImage = "${childContent.url}${childContent.folder}/small${it + 1}.png"
                            smallWidget.add(WidgetModel("small${it + 1}.png",folderImage))
                        }
                        listWidgetItem.add(WidgetItem(Constant.TYPE_SMALL_WIDGET,smallWidget))

                        var mediumWidget = ArrayList<WidgetModel>()
                        repeat(childContent.widgetMedium) {
                            var folderImage = "${childContent.url}${childContent.folder}/medium${it + 1}.png"
                            mediumWidget.add(WidgetModel("medium${it + 1}.png",folderImage))
                        }
                        listWidgetItem.add(WidgetItem(Constant.TYPE_MEDIUM_WIDGET,mediumWidget))

                        var bigWidget = ArrayList<WidgetModel>()
                        repeat(childContent.widgetBig) {
                            var folderImage = "${childContent.url}${childContent.folder}/big${it + 1}.png"
                            bigWidget.add(WidgetModel("big${it + 1}.png",folderImage))
                        }
                        listWidgetItem.add(WidgetItem(Constant.TYPE_BIG_WIDGET,bigWidget))
                        childContent.listWidget = listWidgetItem
                    }

                    // The next key is the page just loaded, so the following loadAfter requests
                    // that page plus one.
                    callback.onResult(listData, detail.page)

                } else onFailure(call, HttpException(response))

            }

            override fun onFailure(call: Call<DetailResponse>, t: Throwable) {
                logInstance.e("===onFailure " + t.stackTraceToString())
                val retryable = object : Retryable {
                    override fun retry() {
                        // The retry goes through loadAfter again, which sets the same page
                        // before resending.
                        loadAfter(params, callback)
                    }
                }
                // The error is only posted here. The callback is not called, so this page stays
                // pending until retry runs.
                handleError(retryable, t)

            }

        })
    }


    /**
     * Exposes the failures as read-only LiveData so that only this class can post to it.
     */
    fun getRequestFailureLiveData(): LiveData<RequestFailure> = requestFailureLiveData


    /**
     * Packs the retry action with the throwable's message, which may be null, into one
     * RequestFailure.
     */
    private fun handleError(retryable: Retryable, t: Throwable) {

        val requestFailure =
            RequestFailure(
                retryable, t.message
            )


        requestFailureLiveData.postValue(requestFailure)

    }
}
