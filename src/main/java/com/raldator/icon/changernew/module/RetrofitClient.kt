package com.raldator.icon.changernew.module

import com.raldator.icon.changernew.ui.base.Constant
import com.raldator.icon.changernew.util.MainThreadExecutor
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * System property that, when set, replaces the base URL the callers give, e.g.
     * "http://127.0.0.1:8080/" for a local theme server.
     */
    const val BASE_URL_PROPERTY = "theme.server.url"

    private var retrofit: Retrofit? = null

    /**
     * Keeps one Retrofit per base URL; a different URL builds a new one.
     */
    fun getClient(baseUrl: String): Retrofit {
        val url = System.getProperty(BASE_URL_PROPERTY) ?: baseUrl
        retrofit?.let { if (it.baseUrl().toString() == url) return it }
        val client = OkHttpClient.Builder()
            .connectTimeout(Constant.REQUEST_TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(Constant.REQUEST_TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            // Answers reach the callers on the main thread, where they set LiveData values.
            .callbackExecutor(MainThreadExecutor())
            .addConverterFactory(StringConverterFactory)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .also { retrofit = it }
    }

    /**
     * Reads a Call<String> answer as plain text; other types fall through to Gson.
     */
    private object StringConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<out Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *>? =
            if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
    }
}
