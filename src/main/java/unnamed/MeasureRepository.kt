package unnamed

import com.dalvotor.healthymeasure.bean.UploadTokenBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The server's answer: code 0 is success, data holds the payload.
 */
class ApiResponse<T> {
    var code: Int = 0
    var data: T? = null
}

/**
 * Blocking calls to the app's server; run them off the main thread. A failure throws.
 */
class MeasureRepository {
    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * GET /upload/token.
     */
    fun getUploadToken(): ApiResponse<UploadTokenBean> {
        val request = Request.Builder().url(serverUrl() + "/upload/token").get().build()
        val type = object : TypeToken<ApiResponse<UploadTokenBean>>() {}.type
        return gson.fromJson(execute(request), type)
    }

    /**
     * POST /app/install with {"packageName": ...}: reports an install.
     */
    fun uploadAppMsg() {
        post("/app/install", mapOf("packageName" to AppContextHolder.context.packageName))
    }

    /**
     * POST /measure/upload with {"type": ..., "value": ...}.
     */
    fun uploadMeasureData(type: String, value: Int) {
        post("/measure/upload", mapOf("type" to type, "value" to value))
    }

    private fun post(path: String, body: Any): String {
        val request = Request.Builder()
            .url(serverUrl() + path)
            .post(gson.toJson(body).toRequestBody(JSON_TYPE))
            .build()
        return execute(request)
    }

    private fun execute(request: Request): String {
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP ${response.code} from ${request.url}")
            }
            return response.body?.string().orEmpty()
        }
    }

    companion object {
        private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
        private val shared = MeasureRepository()

        fun getInstance(): MeasureRepository = shared

        /**
         * Base address of the server, without a trailing slash; the system property
         * healthymeasure.server overrides it.
         */
        fun serverUrl(): String =
            System.getProperty("healthymeasure.server", "https://updates.example/measure")
    }
}
