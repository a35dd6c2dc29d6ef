/*
 * Runs GET requests and unwraps a JSON envelope around the result. httpGeneric applies the
 * caller's block to a fresh HttpRequestBuilder and sends its params as query parameters on the IO
 * dispatcher. It then parses the envelope's body into the requested class and catches any failure
 * into a Result. A response fails when the HTTP status is unsuccessful or the envelope code is not
 * 0; otherwise the body field comes back as JSON text, or as an empty string when it is missing or
 * null.
 */
package com.torbedor.app.net.api

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.torbedor.iReader.app.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import s3.RequestSigner
import java.util.concurrent.TimeUnit

interface IHttp {

    enum class Host {
        PHP
    }

    fun getHostPath(host: Host = Host.PHP): String
}

class HttpException(val code: Int, message: String) : Exception(message)

class HttpRequestBuilder {

    /**
     * LinkedHashMap keeps insertion order, so query parameters go out in the order they were
     * added.
     */
    val params: MutableMap<String, String> = LinkedHashMap()

    /**
     * Null values are skipped, others are stored by toString, and a repeated key overwrites the
     * earlier value.
     */
    fun querys(values: Map<String, Any?>) {
        for ((key, value) in values) {
            if (value != null) {
                params[key] = value.toString()
            }
        }
    }

    fun appendSignParams() {
        RequestSigner.sign(params)
    }
}

internal object HttpClient : IHttp {

    val gson = Gson()

    /**
     * Built on first use and shared by all requests, with 15-second connect and read timeouts.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
    }

    override fun getHostPath(host: IHttp.Host): String = when (host) {
        IHttp.Host.PHP -> URL.URL_BASE_PHP
    }

    fun requestBody(url: String, builder: HttpRequestBuilder): String {
        val httpUrl = HttpUrl.get(url).newBuilder()
        for ((key, value) in builder.params) {
            httpUrl.addQueryParameter(key, value)
        }
        // execute blocks the calling thread, and use closes the response even when an exception is
        // thrown.
        client.newCall(Request.Builder().url(httpUrl.build()).get().build()).execute().use { response ->
            val text = response.body()?.string() ?: ""
            if (!response.isSuccessful) {
                throw HttpException(response.code(), text)
            }
            val json = JsonParser.parseString(text).asJsonObject
            // A missing code counts as -1, so an envelope without a code is treated as an error.
            val code = json.get("code")?.asInt ?: -1
            if (code != 0) {
                throw HttpException(code, json.get("msg")?.asString ?: "")
            }
            val body = json.get("body")
            // The body is returned as raw JSON text, e.g. {"list":[]}, for parse to convert.
            return if (body == null || body.isJsonNull) "" else body.toString()
        }
    }

    fun <T> parse(body: String, cls: Class<T>): T {
        // String targets get the raw JSON text; any other class is parsed by Gson, which returns
        // null for an empty body.
        @Suppress("UNCHECKED_CAST")
        return if (cls == String::class.java) body as T else gson.fromJson(body, cls)
    }
}

fun http(): IHttp = HttpClient

/**
 * The reified overload only captures T's class; the default block adds no parameters.
 */
suspend inline fun <reified T> httpGeneric(url: String, noinline block: HttpRequestBuilder.() -> Unit = {}): Result<T> =
    httpGeneric(url, T::class.java, block)

suspend fun <T> httpGeneric(url: String, cls: Class<T>, block: HttpRequestBuilder.() -> Unit): Result<T> =
    withContext(Dispatchers.IO) {
        runCatching {
            val builder = HttpRequestBuilder().apply(block)
            HttpClient.parse(HttpClient.requestBody(url, builder), cls)
        }
    }

/**
 * Holds a body that was already fetched and parses it on demand; unlike parse alone, an empty body
 * is an error here, with code -1.
 */
class GenericResult<T>(private val response: Result<String>, private val cls: Class<T>) {

    fun getOrThrow(): T {
        val body = response.getOrThrow()
        if (body.isEmpty()) {
            throw HttpException(-1, "empty body")
        }
        return HttpClient.parse(body, cls)
    }

    /**
     * Any failure, from the fetch or from parsing, becomes null.
     */
    fun getOrNull(): T? = runCatching { getOrThrow() }.getOrNull()
}
