/*
 * Holds two LiveData streams: mainLiveData, filled by an asynchronous Retrofit call for the home
 * page, and detailLiveData, a paged ChildContent list rebuilt from a DetailDataSource on each
 * getDetails call.
 */
package com.raldator.icon.changernew.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList

import com.raldator.icon.changernew.api.ApiUtils
import com.raldator.icon.changernew.data.datasource.DetailDataSource
import com.raldator.icon.changernew.data.model.DataPackResponse
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.request.DetailRequest
import com.raldator.icon.changernew.util.logInstance
import com.raldator.icon.changernew.util.MainThreadExecutor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainViewModel : ViewModel() {
    var mainLiveData = MutableLiveData<DataPackResponse>()
    var detailLiveData = MutableLiveData<PagedList<ChildContent>>()

    fun getMainContent() {
        ApiUtils.endpoints.getHomePage().enqueue(object : Callback<DataPackResponse> {
            override fun onResponse(
                call: Call<DataPackResponse>,
                response: Response<DataPackResponse>
            ) {
                // Only 2xx responses are published, and their body may be null; other responses
                // and failures leave mainLiveData unchanged.
                if (response.isSuccessful) {
                    mainLiveData.value = response.body()
                }
            }

            override fun onFailure(call: Call<DataPackResponse>, t: Throwable) {
                // Failures are only logged, so observers receive no value.
                t.printStackTrace()
                logInstance.e("===onFailure ${t.message}")
            }
        })
    }

    fun getDetails(detail: DetailRequest, executor: MainThreadExecutor) {
        val dataSource = DetailDataSource(ApiUtils, detail)
        // Same paging setup as the category and search lists: page size from numberItem,
        // placeholders on, and one executor for both fetching and notifying.
        val config = PagedList.Config.Builder().setPageSize(detail.numberItem)
            .setEnablePlaceholders(true)
            .build()
        val details = PagedList
            .Builder(dataSource, config)
            .setFetchExecutor(executor)
            .setNotifyExecutor(executor)
            .build()
        // Replacing the value gives observers a brand-new list and drops the pages loaded by the
        // old one.
        detailLiveData.value = details
    }
}
