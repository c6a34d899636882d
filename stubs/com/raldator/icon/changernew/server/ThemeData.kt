// Stand-in for the app's theme server, which can't be had: the theme and category records the
// ThemeServer answers with, read from themes.json next to this file.
package com.raldator.icon.changernew.server

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.File
import java.io.StringReader

/**
 * One theme as stored in themes.json. It has the fields of the app's ChildContent except url
 * (the server puts its own base URL there when answering) and the list fields the app fills in
 * itself. downloads is only the starting count; each ThemeServer keeps its own running count.
 */
data class ServerTheme(
    @SerializedName("_id") val id: String,
    val apps: List<String>,
    val createdAt: String,
    val downloads: Int,
    val folder: String,
    val genres: List<String>,
    val isFree: Boolean,
    val numberIcon: Int,
    val preview: Int,
    val previewIpad: Int,
    val sort: Int,
    val title: String,
    val wallpaper: Int,
    val wallpaperIpad: Int,
    val widgetBig: Int,
    val widgetMedium: Int,
    val widgetSmall: Int,
)

/** One category as stored in themes.json. image is a path on the server, e.g. "category/Cute.png". */
data class ServerCategory(@SerializedName("_id") val id: String, val image: String, val name: String, val order: Int)

/** Everything in themes.json, as Gson reads it. */
class ThemeCatalog(val categories: List<ServerCategory>, val themes: List<ServerTheme>) {

    fun themeById(id: String): ServerTheme? = themes.firstOrNull { it.id == id }
    fun themeByFolder(folder: String): ServerTheme? = themes.firstOrNull { it.folder == folder }

    companion object {
        /** Where themes.json sits, relative to the project root. */
        const val DATA_PATH = "stubs/com/raldator/icon/changernew/server/themes.json"

        private val gson = Gson()

        @Volatile
        private var defaultCatalog: ThemeCatalog? = null

        /**
         * The catalog from DATA_PATH under the working directory or one of its parents, read once
         * per JVM.
         */
        fun loadDefault(): ThemeCatalog {
            defaultCatalog?.let { return it }
            synchronized(this) {
                defaultCatalog?.let { return it }
                var dir: File? = File(System.getProperty("user.dir") ?: ".").absoluteFile
                while (dir != null && !File(dir, DATA_PATH).isFile) dir = dir.parentFile
                val file = File(dir ?: throw IllegalStateException("$DATA_PATH not found; run from the project root"), DATA_PATH)
                return gson.fromJson(file.readText(Charsets.UTF_8), ThemeCatalog::class.java)
                    .also { defaultCatalog = it }
            }
        }

        /**
         * Strict parse of a whole text as one JSON object. Returns null for anything else:
         * empty text, malformed JSON, trailing text, or a JSON value that is not an object.
         */
        fun parseJsonObject(text: String): JsonObject? = try {
            val reader = JsonReader(StringReader(text))
            reader.isLenient = false
            val element = gson.getAdapter(JsonElement::class.java).read(reader)
            if (reader.peek() != JsonToken.END_DOCUMENT || element == null || !element.isJsonObject) {
                null
            } else {
                element.asJsonObject
            }
        } catch (e: Exception) {
            null
        }
    }
}
