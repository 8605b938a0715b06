package com.example.gradinmapp

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * Cliente HTTP del backend. Todas las llamadas son bloqueantes: los llamadores las corren en
 * Dispatchers.IO o en un hilo propio.
 */
object ApiClient {

    data class Result(val ok: Boolean, val code: Int, val body: JSONObject)

    var baseUrl: String = BuildConfig.API_BASE_URL

    private val http = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    private val jpegType = "image/jpeg".toMediaType()

    /** Se invoca (desde el hilo de la llamada) ante un 401 de una llamada con token. */
    @Volatile
    private var onUnauthorized: (() -> Unit)? = null

    fun setOnUnauthorized(callback: (() -> Unit)?) {
        onUnauthorized = callback
    }

    /** Una ruta que empieza con "/" se resuelve contra baseUrl; lo demás es URL absoluta. */
    fun fullUrl(path: String): String =
        if (path.startsWith("/")) baseUrl.trimEnd('/') + path else path

    private fun <T> exec(req: Request.Builder, token: String?, read: (Response) -> T): T {
        if (token != null) req.header("Authorization", "Bearer $token")
        return http.newCall(req.build()).execute().use { resp ->
            if (resp.code == 401 && token != null) onUnauthorized?.invoke()
            read(resp)
        }
    }

    private fun send(req: Request.Builder, token: String?): Result = try {
        exec(req, token) { resp ->
            // Un cuerpo vacío o que no es un objeto JSON se entrega como {}.
            val body = try { JSONObject(resp.body?.string().orEmpty()) } catch (_: Exception) { JSONObject() }
            Result(resp.isSuccessful, resp.code, body)
        }
    } catch (e: Exception) {
        Result(false, 0, JSONObject().put("error", e.message ?: "Sin conexión con el servidor"))
    }

    private fun post(path: String, body: RequestBody, token: String?): Result =
        send(Request.Builder().url(fullUrl(path)).post(body), token)

    fun getJsonPublic(path: String): Result = send(Request.Builder().url(fullUrl(path)).get(), null)

    fun getJson(path: String, token: String): Result = send(Request.Builder().url(fullUrl(path)).get(), token)

    fun postJson(path: String, body: JSONObject, token: String? = null): Result =
        post(path, body.toString().toRequestBody(jsonType), token)

    fun patchJson(path: String, body: JSONObject, token: String): Result =
        send(Request.Builder().url(fullUrl(path)).patch(body.toString().toRequestBody(jsonType)), token)

    fun postMultipart(path: String, token: String, body: MultipartBody): Result = post(path, body, token)

    fun postLectura(
        token: String,
        inmuebleId: String,
        codigoUnidad: String,
        periodoClave: String,
        lecturaActual: Double,
        photo: File?,
        ocrValor: Double?,
        ocrConfianza: Double?,
        ocrEditadoManual: Boolean,
    ): Result {
        val b = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("inmuebleId", inmuebleId)
            .addFormDataPart("codigoUnidad", codigoUnidad)
            .addFormDataPart("periodoClave", periodoClave)
            .addFormDataPart("lecturaActual", lecturaActual.toString())
            .addFormDataPart("ocrEditadoManual", ocrEditadoManual.toString())
        ocrValor?.let { b.addFormDataPart("ocrValor", it.toString()) }
        ocrConfianza?.let { b.addFormDataPart("ocrConfianza", it.toString()) }
        photo?.let { b.addFormDataPart("foto", it.name, it.asRequestBody(jpegType)) }
        return post("/api/mobile/lecturas", b.build(), token)
    }

    fun postMarcarAsistencia(
        token: String,
        inmuebleId: String,
        tipo: String,
        lat: Double,
        lng: Double,
        precisionM: Double,
        dispositivo: String,
        evidencia: File?,
        intentos: Int,
    ): Result {
        val b = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("inmuebleId", inmuebleId)
            .addFormDataPart("tipo", tipo)
            .addFormDataPart("lat", lat.toString())
            .addFormDataPart("lng", lng.toString())
            .addFormDataPart("precisionM", precisionM.toString())
            .addFormDataPart("dispositivo", dispositivo)
            .addFormDataPart("intentos", intentos.toString())
        evidencia?.let { b.addFormDataPart("evidencia", it.name, it.asRequestBody(jpegType)) }
        return post("/api/mobile/asistencia/marcar", b.build(), token)
    }

    fun postEnrolarFacial(token: String, foto: File): Result {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("foto", foto.name, foto.asRequestBody(jpegType))
            .build()
        return post("/api/mobile/asistencia/enrolar-facial", body, token)
    }

    /** Bytes de [url] con Bearer; null si falla la red o la respuesta no es 2xx. */
    fun downloadBytes(url: String, token: String): ByteArray? = try {
        exec(Request.Builder().url(fullUrl(url)).get(), token) { if (it.isSuccessful) it.body?.bytes() else null }
    } catch (_: Exception) {
        null
    }

    /**
     * ¿Sigue siendo usable el token guardado? Lo renueva en el servidor cuando le queda poca vida.
     * Sin red se mantiene el token actual mientras no haya expirado.
     */
    fun ensureSession(): Boolean {
        val token = SessionStore.accessToken
        if (token.isNullOrBlank() || SessionStore.isTokenClearlyExpired()) return false
        if (!SessionStore.tokenNeedsRefresh()) return true
        // El Bearer va en la cabecera sin pasar el token a send(): un rechazo aquí no dispara
        // onUnauthorized, porque quien llama ya atiende el false.
        val res = send(
            Request.Builder().url(fullUrl("/api/mobile/auth/refresh"))
                .header("Authorization", "Bearer $token")
                .post("{}".toRequestBody(jsonType)),
            null
        )
        val nuevo = res.body.optString("accessToken")
        if (res.ok && nuevo.isNotBlank()) {
            SessionStore.saveAccessToken(nuevo, res.body.optLong("expiresIn", 0L))
            return true
        }
        return res.code == 0
    }
}
