/*
 * Builds a paged ChildContent search result from a SearchRequest and publishes it in
 * searchLiveData, replacing any earlier result on each getTheme call.
 */
package com.raldator.icon.changernew.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import com.raldator.icon.changernew.api.ApiUtils
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.model.search.SearchDataSource
import com.raldator.icon.changernew.data.model.search.SearchRequest
import com.raldator.icon.changernew.util.MainThreadExecutor

/**
 * Does not extend ViewModel, so its state lasts only as long as whatever holds it.
 */
class SearchViewModel{
    var searchLiveData = MutableLiveData<PagedList<ChildContent>>()

    fun getTheme(detail: SearchRequest, executor: MainThreadExecutor) {
        val dataSource = SearchDataSource(ApiUtils, detail)
        val config = PagedList.Config.Builder().setPageSize(detail.numberItem)
            .setEnablePlaceholders(true)
            .build()
        // The given executor runs both the page fetches and the delivery of results.
        val details = PagedList
            .Builder(dataSource, config)
            .setFetchExecutor(executor)
            .setNotifyExecutor(executor)
            .build()
        searchLiveData.value = details
    }
}
