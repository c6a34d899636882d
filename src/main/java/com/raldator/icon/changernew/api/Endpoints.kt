/*
 * Retrofit service for the theme server; each method returns an unstarted Call that the caller
 * must execute or enqueue. Four POST calls send a request object as the body and parse a response
 * model, while postDownload sends themeId as a form field and expects a String.
 */
package com.raldator.icon.changernew.api

import com.raldator.icon.changernew.data.model.DataPackResponse
import com.raldator.icon.changernew.data.model.search.SearchRequest
import com.raldator.icon.changernew.data.model.search.SearchResponse
import com.raldator.icon.changernew.data.request.CategoryRequest
import com.raldator.icon.changernew.data.request.DetailRequest
import com.raldator.icon.changernew.data.request.DetailResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface Endpoints {

    @POST("theme/homepage")
    fun getHomePage(): Call<DataPackResponse>

    @POST("theme/getlist")
    fun getListDetail(@Body detail: DetailRequest): Call<DetailResponse>

    @POST("theme/category")
    fun getCategory(@Body search: CategoryRequest): Call<DetailResponse>

    @POST("theme/search")
    fun getSearch(@Body search: SearchRequest): Call<SearchResponse>

    @FormUrlEncoded
    @POST("theme/download")
    fun postDownload(
        @Field("themeId") themeId: String
    ): Call<String>
}
