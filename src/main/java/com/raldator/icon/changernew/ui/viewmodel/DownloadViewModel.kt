/*
 * Each call sends one Retrofit request and returns at once; nothing reaches the caller, and both
 * callbacks only write to logInstance.
 */
package com.raldator.icon.changernew.ui.viewmodel

import com.raldator.icon.changernew.api.ApiUtils
import com.raldator.icon.changernew.util.logInstance
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reports a theme download to the server; the answer is only logged.
 */
class DownloadViewModel {
    fun postDownload(themeId: String) {
        ApiUtils.endpoints.postDownload(themeId).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A non-2xx status still arrives here, with body() null, not in onFailure.
                logInstance.d("postDownload $themeId: ${response.code()} ${response.body()}")
            }

            // Reached only when no response arrived or the body could not be converted.
            override fun onFailure(call: Call<String>, t: Throwable) {
                logInstance.e("postDownload $themeId failed: ${t.message}")
            }
        })
    }
}
