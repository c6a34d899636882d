// Stand-in for the app's theme server, which can't be had: a small local HTTP server on the
// JDK's own com.sun.net.httpserver that answers the app's Retrofit calls (api/Endpoints.kt) and
// serves the files the app builds URLs for, from the made-up themes in themes.json.
//
// JSON answers (all POST):
//   theme/homepage  body ignored (Retrofit sends an empty one)
//                   -> {"data":{"uid":0,"categories":[..],"discover":[..],"downloads":[..],"newlest":[..]},"status":"success"}
//                      each list is page 1 (10 items) of its ordering; categories by order
//   theme/getlist   {"sort":0|1|2,"page":n,"numberItem":k,...}  -> {"data":[..],"status":"success"}
//                      sort 0 discover (sort field ascending), 1 top downloads (downloads
//                      descending), 2 newest (createdAt descending)
//   theme/category  {"category":"Cute","page":n,"numberItem":k,...}  themes whose genres hold
//                      the category (ignoring case), in discover order
//   theme/search    {"keyword":"cute","page":n,"numberItem":k,...}  themes whose title or a genre
//                      contains the keyword (ignoring case), in discover order
//   theme/download  form body themeId=<_id>  -> text "success"; adds 1 to that theme's downloads
//                      (kept in memory by this instance, so later answers show it); unknown: 404
//   page is 1-based and numberItem defaults to 10; a page past the end gives "data":[].
//   Body that is not one JSON object, or a missing/ill-typed field: 400. Unknown sort: 400.
// Files (GET):
//   <folder>/theme<i>-min.png, <folder>/wallpaper<i>-min.png   i in 1..preview / 1..wallpaper
//   <folder>/small<i>.png, medium<i>.png, big<i>.png          i in 1..widgetSmall/Medium/Big
//   <folder>/icons.zip   icons/1.png .. icons/<numberIcon>.png, AES-256, password zipPassword
//   category/<name>.png  the image of each category
//   solid-colour PNGs made on request. Anything else: 404.
// Every answer carries Content-Length. Item "url" fields are this server's baseUrl.
package com.raldator.icon.changernew.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.raldator.icon.changernew.data.model.Category
import com.raldator.icon.changernew.data.model.model_parse.ChildContent
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each instance has its own download counts, starting from the values in the data file. Start it,
 * point the app at [baseUrl] (e.g. the RetrofitClient "theme.server.url" system property), and
 * stop it when done. An instance can be started once.
 *
 * @param zipPassword the password icons.zip is encrypted with.
 */
class ThemeServer(val zipPassword: String = FILE_UTILS_ZIP_PASSWORD) {
    val catalog: ThemeCatalog = ThemeCatalog.loadDefault()

    private val downloadCounts: Map<String, AtomicInteger> =
        catalog.themes.associate { it._id to AtomicInteger(it.downloads) }

    private val imageCache = ConcurrentHashMap<String, ByteArray>()

    @Volatile
    private var server: HttpServer? = null

    @Volatile
    private var executor: ExecutorService? = null

    @Volatile
    private var started = false

    @Volatile
    private var boundPort = -1

    /** "http://127.0.0.1:<port>/"; only once started. */
    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    /** The bound port; only once started. */
    val port: Int
        get() = boundPort.also { check(it > 0) { "ThemeServer not started" } }

    /** Binds 127.0.0.1 on port (0 picks a free one) and starts answering. */
    @Synchronized
    fun start(port: Int = 0): ThemeServer {
        check(!started) { "ThemeServer already started" }
        started = true
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), port), 0)
        boundPort = http.address.port
        val pool = Executors.newFixedThreadPool(4, DaemonThreads(boundPort))
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        return this
    }

    /** Stops at once, dropping open connections. Safe to call more than once. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    /** The current download count of a theme. */
    fun downloads(themeId: String): Int =
        downloadCounts[themeId]?.get() ?: throw IllegalArgumentException("Unknown theme $themeId")

    // ---------------------------------------------------------------------------------------
    // Requests

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.use { it.readBytes() }
            val path = exchange.requestURI.rawPath ?: "/"
            val method = exchange.requestMethod.uppercase()
            if (path.startsWith("/theme/") && !path.substring("/theme/".length).contains('/') &&
                path.substring("/theme/".length) in API_NAMES
            ) {
                if (method != "POST") {
                    send(exchange, 405, "text/plain; charset=utf-8", "method not allowed".toByteArray())
                } else {
                    api(exchange, path.substring("/theme/".length), String(body, Charsets.UTF_8))
                }
            } else if (method == "GET" || method == "HEAD") {
                val file = fileFor(path)
                if (file == null) {
                    notFound(exchange)
                } else {
                    send(exchange, 200, file.second, file.first, headOnly = method == "HEAD")
                }
            } else {
                notFound(exchange)
            }
        } catch (e: Exception) {
            try {
                send(exchange, 500, "text/plain; charset=utf-8", ("error: " + e).toByteArray())
            } catch (ignored: Exception) {
            }
        } finally {
            exchange.close()
        }
    }

    private fun api(exchange: HttpExchange, name: String, body: String) {
        if (name == "download") {
            val themeId = formField(body, "themeId")
            if (themeId == null) {
                badRequest(exchange, "missing themeId")
                return
            }
            val count = downloadCounts[themeId]
            if (count == null) {
                notFound(exchange)
                return
            }
            count.incrementAndGet()
            send(exchange, 200, "text/plain; charset=utf-8", "success".toByteArray())
            return
        }
        if (name == "homepage") {
            sendJson(exchange, homepage())
            return
        }

        val request = ThemeCatalog.parseJsonObject(body)
        if (request == null) {
            badRequest(exchange, "body is not a JSON object")
            return
        }
        val page = intField(request, "page", 1)
        val numberItem = intField(request, "numberItem", DEFAULT_PAGE_SIZE)
        if (page == null || page < 1 || numberItem == null || numberItem < 1) {
            badRequest(exchange, "bad page or numberItem")
            return
        }
        val themes: List<ChildContent> = when (name) {
            "getlist" -> {
                when (intField(request, "sort", null)) {
                    SORT_DISCOVER -> discoverOrder()
                    SORT_DOWNLOADS -> downloadsOrder()
                    SORT_NEWEST -> newestOrder()
                    else -> {
                        badRequest(exchange, "sort must be 0, 1 or 2")
                        return
                    }
                }
            }
            "category" -> {
                val category = stringField(request, "category")
                if (category == null) {
                    badRequest(exchange, "missing category")
                    return
                }
                discoverOrder().filter { t -> t.genres.any { it.equals(category, ignoreCase = true) } }
            }
            "search" -> {
                val keyword = stringField(request, "keyword")
                if (keyword == null) {
                    badRequest(exchange, "missing keyword")
                    return
                }
                val k = keyword.trim()
                discoverOrder().filter { t ->
                    t.title.contains(k, ignoreCase = true) || t.genres.any { it.contains(k, ignoreCase = true) }
                }
            }
            else -> {
                notFound(exchange)
                return
            }
        }
        sendJson(exchange, listAnswer(pageOf(themes, page, numberItem)))
    }

    private fun homepage(): JsonObject {
        val data = JsonObject()
        data.addProperty("uid", 0)
        data.add("categories", JsonArray().apply {
            catalog.categories.sortedBy { it.order }.forEach { add(categoryJson(it)) }
        })
        data.add("discover", themesJson(pageOf(discoverOrder(), 1, DEFAULT_PAGE_SIZE)))
        data.add("downloads", themesJson(pageOf(downloadsOrder(), 1, DEFAULT_PAGE_SIZE)))
        data.add("newlest", themesJson(pageOf(newestOrder(), 1, DEFAULT_PAGE_SIZE)))
        return JsonObject().apply {
            add("data", data)
            addProperty("status", "success")
        }
    }

    private fun listAnswer(themes: List<ChildContent>): JsonObject = JsonObject().apply {
        add("data", themesJson(themes))
        addProperty("status", "success")
    }

    // Orderings. Ties (none in the shipped data) fall back to _id so pages never overlap.

    private fun discoverOrder(): List<ChildContent> =
        catalog.themes.sortedWith(compareBy<ChildContent> { it.sort }.thenBy { it._id })

    private fun downloadsOrder(): List<ChildContent> {
        val counts = catalog.themes.associate { it._id to downloadCounts.getValue(it._id).get() }
        return catalog.themes.sortedWith(compareByDescending<ChildContent> { counts.getValue(it._id) }.thenBy { it._id })
    }

    private fun newestOrder(): List<ChildContent> =
        catalog.themes.sortedWith(compareByDescending<ChildContent> { it.createdAt }.thenBy { it._id })

    private fun pageOf(themes: List<ChildContent>, page: Int, size: Int): List<ChildContent> {
        val from = (page.toLong() - 1) * size
        if (from >= themes.size) return emptyList()
        return themes.subList(from.toInt(), minOf(themes.size.toLong(), from + size).toInt())
    }

    private fun themesJson(themes: List<ChildContent>): JsonArray =
        JsonArray().apply { themes.forEach { add(themeJson(it)) } }

    /** The ChildContent fields, with url = baseUrl and downloads = the current count. */
    private fun themeJson(t: ChildContent): JsonElement =
        GSON.toJsonTree(t.copy(url = baseUrl, downloads = downloadCounts.getValue(t._id).get()))

    private fun categoryJson(c: Category): JsonElement = GSON.toJsonTree(c.copy(image = baseUrl + c.image))

    // ---------------------------------------------------------------------------------------
    // Files

    /** The bytes and content type for a GET path, or null for 404. */
    private fun fileFor(rawPath: String): Pair<ByteArray, String>? {
        val decoded: String = try {
            URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8")
        } catch (e: Exception) {
            return null
        }
        val path = decoded.removePrefix("/")

        if (path.startsWith("category/") && path.endsWith(".png")) {
            val category = catalog.categories.firstOrNull { path == it.image } ?: return null
            return cachedPng(path) { ThemeAssets.solidPng(64, 64, ThemeAssets.colourFor("category/" + category.name)) }
        }

        val slash = path.indexOf('/')
        if (slash <= 0) return null
        val theme = catalog.themeByFolder(path.substring(0, slash)) ?: return null
        val file = path.substring(slash + 1)
        val folder = theme.folder

        if (file == "icons.zip") {
            return ThemeAssets.iconsZip(folder, theme.numberIcon, zipPassword) to "application/zip"
        }
        val match = FILE_PATTERN.matchEntire(file) ?: return null
        val kind = match.groupValues[1]
        val index = match.groupValues[2].toIntOrNull() ?: return null
        val (count, width, height) = when (kind) {
            "theme" -> Triple(theme.preview, 60, 100)
            "wallpaper" -> Triple(theme.wallpaper, 60, 100)
            "small" -> Triple(theme.widgetSmall, 40, 40)
            "medium" -> Triple(theme.widgetMedium, 80, 40)
            "big" -> Triple(theme.widgetBig, 80, 80)
            else -> return null
        }
        // "theme"/"wallpaper" only with "-min", widgets only without.
        val wantsMin = kind == "theme" || kind == "wallpaper"
        if (wantsMin != match.groupValues[3].isNotEmpty()) return null
        if (index < 1 || index > count) return null
        return cachedPng("$folder/$file") { ThemeAssets.solidPng(width, height, ThemeAssets.colourFor("$folder/$kind")) }
    }

    private fun cachedPng(key: String, make: () -> ByteArray): Pair<ByteArray, String> =
        imageCache.computeIfAbsent(key) { make() } to "image/png"

    // ---------------------------------------------------------------------------------------
    // Helpers

    private fun intField(o: JsonObject, name: String, default: Int?): Int? {
        val el: JsonElement = o.get(name) ?: return default
        if (el.isJsonNull) return default
        if (el !is JsonPrimitive) return null
        return try {
            if (el.isNumber) {
                val d = el.asDouble
                if (d != Math.floor(d) || d > Int.MAX_VALUE || d < Int.MIN_VALUE) null else d.toInt()
            } else if (el.isString) {
                el.asString.trim().toIntOrNull()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun stringField(o: JsonObject, name: String): String? {
        val el = o.get(name) ?: return null
        return if (el is JsonPrimitive && el.isString) el.asString else null
    }

    private fun formField(body: String, name: String): String? {
        for (pair in body.split('&')) {
            val eq = pair.indexOf('=')
            val key = if (eq < 0) pair else pair.substring(0, eq)
            val value = if (eq < 0) "" else pair.substring(eq + 1)
            try {
                if (URLDecoder.decode(key, "UTF-8") == name) return URLDecoder.decode(value, "UTF-8")
            } catch (e: IllegalArgumentException) {
                return null
            }
        }
        return null
    }

    private fun sendJson(exchange: HttpExchange, json: JsonObject) =
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json).toByteArray(Charsets.UTF_8))

    private fun badRequest(exchange: HttpExchange, message: String) =
        send(exchange, 400, "text/plain; charset=utf-8", ("bad request: $message").toByteArray())

    private fun notFound(exchange: HttpExchange) =
        send(exchange, 404, "text/plain; charset=utf-8", "not found".toByteArray())

    /** Always with a Content-Length (bodies here are never empty). */
    private fun send(exchange: HttpExchange, status: Int, contentType: String, body: ByteArray, headOnly: Boolean = false) {
        exchange.responseHeaders.set("Content-Type", contentType)
        if (headOnly) {
            exchange.responseHeaders.set("Content-Length", body.size.toString())
            exchange.sendResponseHeaders(status, -1)
            return
        }
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private class DaemonThreads(private val port: Int) : ThreadFactory {
        private val n = AtomicInteger()
        override fun newThread(r: Runnable): Thread =
            Thread(r, "theme-server-$port-${n.incrementAndGet()}").apply { isDaemon = true }
    }

    companion object {
        const val SORT_DISCOVER = 0
        const val SORT_DOWNLOADS = 1
        const val SORT_NEWEST = 2
        const val DEFAULT_PAGE_SIZE = 10

        /**
         * The password util/FileUtils.onDownloadIcon opens icons.zip with.
         */
        const val FILE_UTILS_ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER"

        private val API_NAMES = setOf("homepage", "getlist", "category", "search", "download")

        /** kind, index, and "-min" or "" */
        private val FILE_PATTERN = Regex("(theme|wallpaper|small|medium|big)([1-9][0-9]{0,3})(-min)?\\.png")

        private val GSON = Gson()

        /** Runs a server by hand: args[0] is the port (default 0, any free one). Stop with Ctrl-C. */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toIntOrNull() ?: 0
            val server = ThemeServer().start(port)
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            println(server.baseUrl)
            // The pool threads are daemons, so keep the JVM alive here.
            Thread.currentThread().join()
        }
    }
}
