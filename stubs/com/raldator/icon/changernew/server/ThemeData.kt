// Stand-in for the app's theme server, which can't be had: the theme and category records the
// ThemeServer answers with, read from themes.json next to this file.
package com.raldator.icon.changernew.server

import com.google.gson.Gson
import com.raldator.icon.changernew.data.model.Category
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.File
import java.io.StringReader

/**
 * Everything in themes.json, as Gson reads it, in the app's own shapes. A theme has no url (the
 * server puts its own base URL there when answering) and downloads is only the starting count; a
 * category's image is a path on the server, e.g. "category/Cute.png".
 */
class ThemeCatalog(val categories: List<Category>, val themes: List<ChildContent>) {

    fun themeById(id: String): ChildContent? = themes.firstOrNull { it._id == id }
    fun themeByFolder(folder: String): ChildContent? = themes.firstOrNull { it.folder == folder }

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
