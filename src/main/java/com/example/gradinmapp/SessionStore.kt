/*
 * Persists the login session in private SharedPreferences: the bearer token and its expiry, the
 * user, the active inmueble, a cached inmueble list and a map of allowed views. The list and the
 * views map are stored as JSON strings. init must run first, because every accessor reads the
 * lateinit prefs. Writes use apply(), so reads made afterwards in the same process already see the
 * new values. Token checks read the stored expiry and fall back to the token's own exp claim when
 * the stored value is 0.
 */
package com.example.gradinmapp

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SessionStore {

    private const val PREFS = "gradinm_session"
    private const val KEY_TOKEN = "token"
    private const val KEY_TOKEN_EXP = "token_exp" // epoch seconds
    private const val KEY_USER_ID = "user_id"
    private const val KEY_USER_EMAIL = "user_email"
    private const val KEY_USER_NAME = "user_name"
    private const val KEY_USER_ROLE = "user_role"
    private const val KEY_ACTIVO_INMUEBLE = "activo_inmueble"
    private const val KEY_ACTIVO_NOMBRE = "activo_nombre"
    private const val KEY_INMUEBLES_JSON = "inmuebles_json"
    /** Vistas habilitadas. JSON { "<id>": true, ... } */
    private const val KEY_VISTAS_JSON = "vistas_json"

    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun init(ctx: Context) {
        // Using the application context keeps this singleton from holding a shorter-lived Activity
        // context.
        prefs = ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    var accessToken: String?
        get() = prefs.getString(KEY_TOKEN, null)
        set(v) {
            // Per SharedPreferences, putting null removes the key, so assigning null clears the
            // token.
            prefs.edit().putString(KEY_TOKEN, v).apply()
        }

    /** Epoch seconds al que expira el token; 0 = desconocido */
    var tokenExpiresAtEpochSec: Long
        get() = prefs.getLong(KEY_TOKEN_EXP, 0L)
        set(v) {
            prefs.edit().putLong(KEY_TOKEN_EXP, v).apply()
        }

    /**
     * Guarda el Bearer y calcula expiración.
     * @param expiresInSec tiempo en segundos, no un epoch.
     */
    fun saveAccessToken(token: String, expiresInSec: Long? = null) {
        accessToken = token
        val fromJwt = parseExpFromToken(token)
        tokenExpiresAtEpochSec = when {
            // The server lifetime wins when positive: 3600 at now=1,000,000 stores 1,003,600.
            // Zero, negative or null falls through to the JWT exp claim, then to the 30-day
            // default.
            expiresInSec != null && expiresInSec > 0 -> System.currentTimeMillis() / 1000 + expiresInSec
            fromJwt != null -> fromJwt
            else -> System.currentTimeMillis() / 1000 + 30L * 24 * 3600 // heurística 30 días
        }
    }

    /** Renovación si faltan menos de 48 h de vida útil. */
    fun tokenNeedsRefresh(): Boolean {
        val t = accessToken
        if (t.isNullOrBlank()) return true
        // A stored 0 means unknown, so the token itself is parsed. If that also fails, a refresh
        // is requested. With 47 h left, 169200 < 172800, so this returns true.
        val exp = tokenExpiresAtEpochSec.takeIf { it > 0 } ?: (parseExpFromToken(t) ?: return true)
        val now = System.currentTimeMillis() / 1000
        return exp - now < 48L * 3600
    }

    fun isTokenClearlyExpired(): Boolean {
        val t = accessToken
        if (t.isNullOrBlank()) return true
        // Unlike tokenNeedsRefresh, a token whose expiry cannot be determined counts as not
        // expired here.
        val exp = tokenExpiresAtEpochSec.takeIf { it > 0 } ?: (parseExpFromToken(t) ?: return false)
        return System.currentTimeMillis() / 1000 >= exp
    }

    private fun parseExpFromToken(token: String): Long? {
        return try {
            // El claim "exp" está en el payload, el segundo segmento del JWT
            val payload = token.substringAfter('.', "").substringBefore('.')
            if (payload.isBlank()) return null
            // Converts base64url to the standard alphabet and restores padding: a length of 10
            // gets two '=' characters, while a length of 12 gets none.
            val b64 = payload.replace('-', '+').replace('_', '/').let { s ->
                val pad = (4 - s.length % 4) % 4
                s + "=".repeat(pad)
            }
            val json = String(Base64.decode(b64, Base64.DEFAULT), Charsets.UTF_8)
            // A missing or non-positive exp gives null. Bad Base64 or JSON is caught below and
            // also gives null.
            JSONObject(json).optLong("exp", 0L).takeIf { it > 0 }
        } catch (_: Exception) {
            null
        }
    }

    var user: UserDto?
        get() {
            // A user exists only while an id is stored. The other fields read as empty strings
            // when absent.
            val id = prefs.getString(KEY_USER_ID, null) ?: return null
            val email = prefs.getString(KEY_USER_EMAIL, "") ?: ""
            val name = prefs.getString(KEY_USER_NAME, "") ?: ""
            val role = prefs.getString(KEY_USER_ROLE, "") ?: ""
            return UserDto(id = id, email = email, name = name, role = role)
        }
        set(v) {
            // Null removes all four user keys in one edit.
            if (v == null) {
                prefs.edit()
                    .remove(KEY_USER_ID)
                    .remove(KEY_USER_EMAIL)
                    .remove(KEY_USER_NAME)
                    .remove(KEY_USER_ROLE)
                    .apply()
            } else {
                prefs.edit()
                    .putString(KEY_USER_ID, v.id)
                    .putString(KEY_USER_EMAIL, v.email)
                    .putString(KEY_USER_NAME, v.name)
                    .putString(KEY_USER_ROLE, v.role)
                    .apply()
            }
        }

    var activoInmuebleId: String?
        get() = prefs.getString(KEY_ACTIVO_INMUEBLE, null)
        set(v) {
            prefs.edit().putString(KEY_ACTIVO_INMUEBLE, v).apply()
        }

    var activoInmuebleNombre: String?
        get() = prefs.getString(KEY_ACTIVO_NOMBRE, null)
        set(v) {
            prefs.edit().putString(KEY_ACTIVO_NOMBRE, v).apply()
        }

    @Throws(JSONException::class)
    fun saveInmuebles(list: List<InmuebleDto>) {
        // A null direccion is written as "", and inmuebles() reads that back as "" rather than
        // null.
        val arr = JSONArray()
        for (i in list) {
            arr.put(
                JSONObject()
                    .put("id", i.id)
                    .put("nombre", i.nombre)
                    .put("direccion", i.direccion ?: "")
                    .put("tieneCocheras", i.tieneCocheras)
                    .put("tieneDepositos", i.tieneDepositos)
                    .put("tieneInquilinos", i.tieneInquilinos)
            )
        }
        prefs.edit().putString(KEY_INMUEBLES_JSON, arr.toString()).apply()
    }

    fun inmuebles(): List<InmuebleDto> {
        val raw = prefs.getString(KEY_INMUEBLES_JSON, null) ?: return emptyList()
        // A malformed stored string makes JSONArray throw a JSONException, which propagates to the
        // caller.
        val arr = JSONArray(raw)
        return buildList {
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                add(
                    InmuebleDto(
                        id = o.getString("id"),
                        nombre = o.getString("nombre"),
                        direccion = o.optString("direccion", null),
                        tieneCocheras = o.optBoolean("tieneCocheras", true),
                        tieneDepositos = o.optBoolean("tieneDepositos", true),
                        tieneInquilinos = o.optBoolean("tieneInquilinos", false),
                    )
                )
            }
        }
    }

    fun activoFlags(): InmuebleDto? {
        // With no active id, or an id absent from the cached list, this returns null.
        return inmuebles().firstOrNull { it.id == activoInmuebleId }
    }

    /** Si hay exactamente un inmueble, lo fija como activo. */
    fun ensureSingleInmuebleActive(): Boolean {
        val list = inmuebles()
        // With zero or several inmuebles, the current active selection is left untouched.
        if (list.size != 1) return false
        val i = list[0]
        activoInmuebleId = i.id
        activoInmuebleNombre = i.nombre
        return true
    }

    fun hasMultipleInmuebles(): Boolean = inmuebles().size > 1

    /** Persiste las vistas permitidas. */
    fun saveVistas(map: Map<String, Boolean>) {
        val o = JSONObject()
        for ((k, v) in map) o.put(k, v)
        prefs.edit().putString(KEY_VISTAS_JSON, o.toString()).apply()
    }

    fun clearVistas() {
        prefs.edit().remove(KEY_VISTAS_JSON).apply()
    }

    fun vistas(): Map<String, Boolean>? {
        // Null means no permissions were ever stored, which differs from an empty map.
        val raw = prefs.getString(KEY_VISTAS_JSON, null) ?: return null
        return try {
            val o = JSONObject(raw)
            buildMap {
                val it = o.keys()
                while (it.hasNext()) {
                    val k = it.next()
                    // Values that are not booleans read as true.
                    put(k, o.optBoolean(k, true))
                }
            }
        } catch (_: Exception) {
            null
        }
    }

    /** ¿Puede verse la vista `id`? Granular: `grupo.hijo` también exige el padre. */
    fun vistaVisible(id: String): Boolean {
        // For "reportes.mensual", the view is hidden if its own entry or the "reportes" entry is
        // false. Keys with no entry stay visible.
        val m = vistas() ?: return true // sin permisos definidos => todo habilitado
        if (m[id] == false) return false
        // For an id with no '.', grupo is "", so only the id's own entry is checked.
        val grupo = id.substringBefore('.', "")
        if (grupo.isNotEmpty() && grupo != id && m[grupo] == false) return false
        return true
    }

    fun clear() {
        // Removes every key in this file at once, including the token, the user and the views.
        prefs.edit().clear().apply()
    }

    /**
     * Only checks that a token exists, not whether it has expired.
     */
    val isLoggedIn: Boolean get() = !accessToken.isNullOrBlank()
}
