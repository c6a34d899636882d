/*
 * Builds a paged list of ChildContent for a CategoryRequest and publishes it through
 * categoryLiveData; each call makes a new CategoryDataSource and replaces the previous list.
 */
package com.raldator.icon.changernew.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList

import com.raldator.icon.changernew.api.ApiUtils
import com.raldator.icon.changernew.data.datasource.CategoryDataSource
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.raldator.icon.changernew.data.request.CategoryRequest
import com.raldator.icon.changernew.util.MainThreadExecutor

class CategoryViewModel {
    var categoryLiveData = MutableLiveData<PagedList<ChildContent>>()

    fun getCategory(detail: CategoryRequest, executor: MainThreadExecutor) {
        val dataSource = CategoryDataSource(ApiUtils, detail)
        // Page size comes from the request's numberItem; with placeholders on, items not yet
        // loaded may show as nulls.
        val config = PagedList.Config.Builder().setPageSize(detail.numberItem)
            .setEnablePlaceholders(true)
            .build()
        val category = PagedList
            .Builder(dataSource, config)
            .setFetchExecutor(executor)
            .setNotifyExecutor(executor)
            .build()

        // LiveData.setValue must run on the main thread.
        categoryLiveData.value = category
    }
}
