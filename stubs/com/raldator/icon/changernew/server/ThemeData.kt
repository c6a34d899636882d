// Stand-in for the app's theme server, which can't be had: the theme and category records the
// ThemeServer answers with, read from themes.json next to this file.
package com.raldator.icon.changernew.server

import com.google.gson.Gson
import com.google.gson.JsonArray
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
    val id: String,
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
data class ServerCategory(val id: String, val image: String, val name: String, val order: Int)

/** Everything in themes.json. */
class ThemeCatalog(val categories: List<ServerCategory>, val themes: List<ServerTheme>) {

    private val byId: Map<String, ServerTheme> = themes.associateBy { it.id }
    private val byFolder: Map<String, ServerTheme> = themes.associateBy { it.folder }

    init {
        require(byId.size == themes.size) { "themes.json: duplicate _id" }
        require(byFolder.size == themes.size) { "themes.json: duplicate folder" }
    }

    fun themeById(id: String): ServerTheme? = byId[id]
    fun themeByFolder(folder: String): ServerTheme? = byFolder[folder]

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
                return load(findDefaultFile()).also { defaultCatalog = it }
            }
        }

        fun findDefaultFile(): File {
            var dir: File? = File(System.getProperty("user.dir") ?: ".").absoluteFile
            while (dir != null) {
                val candidate = File(dir, DATA_PATH)
                if (candidate.isFile) return candidate
                dir = dir.parentFile
            }
            throw IllegalStateException(
                "Theme data not found: no $DATA_PATH under ${System.getProperty("user.dir")} or its " +
                    "parents; run from the project root"
            )
        }

        fun load(file: File): ThemeCatalog = parse(file.readText(Charsets.UTF_8))

        fun parse(text: String): ThemeCatalog {
            val root = parseJsonObject(text) ?: throw IllegalArgumentException("themes.json: not a JSON object")
            val categories = root.getAsJsonArray("categories").map { el ->
                val o = el.asJsonObject
                ServerCategory(
                    id = o.str("_id"),
                    image = o.str("image"),
                    name = o.str("name"),
                    order = o.int("order"),
                )
            }
            val themes = root.getAsJsonArray("themes").map { el ->
                val o = el.asJsonObject
                ServerTheme(
                    id = o.str("_id"),
                    apps = o.strList("apps"),
                    createdAt = o.str("createdAt"),
                    downloads = o.int("downloads"),
                    folder = o.str("folder"),
                    genres = o.strList("genres"),
                    isFree = o.get("isFree")?.asBoolean ?: true,
                    numberIcon = o.int("numberIcon"),
                    preview = o.int("preview"),
                    previewIpad = o.int("previewIpad"),
                    sort = o.int("sort"),
                    title = o.str("title"),
                    wallpaper = o.int("wallpaper"),
                    wallpaperIpad = o.int("wallpaperIpad"),
                    widgetBig = o.int("widgetBig"),
                    widgetMedium = o.int("widgetMedium"),
                    widgetSmall = o.int("widgetSmall"),
                )
            }
            for (t in themes) {
                require(t.folder.matches(Regex("[A-Za-z0-9_-]+"))) { "themes.json: bad folder ${t.folder}" }
                require(t.numberIcon >= 32) { "themes.json: ${t.folder} has fewer than 32 icons" }
            }
            return ThemeCatalog(categories, themes)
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

        private fun JsonObject.str(name: String): String =
            get(name)?.takeIf { !it.isJsonNull }?.asString
                ?: throw IllegalArgumentException("themes.json: missing $name")

        private fun JsonObject.int(name: String): Int =
            get(name)?.takeIf { !it.isJsonNull }?.asInt
                ?: throw IllegalArgumentException("themes.json: missing $name")

        private fun JsonObject.strList(name: String): List<String> {
            val el = get(name) ?: return emptyList()
            if (el.isJsonNull) return emptyList()
            return (el as JsonArray).map { it.asString }
        }
    }
}
