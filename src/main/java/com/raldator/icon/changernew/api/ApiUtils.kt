/*
 * Every read of endpoints builds a new Endpoints proxy through RetrofitClient for the fixed base
 * URL.
 */
package com.raldator.icon.changernew.api

import com.raldator.icon.changernew.module.RetrofitClient

object ApiUtils {
    private const val BASE_URL = "http://203.0.113.10:6000/"

    val endpoints: Endpoints
        get() = RetrofitClient.getClient(BASE_URL).create(Endpoints::class.java)
}
