// Stand-in for the app's backend server: an in-process HTTP server on 127.0.0.1 (free port) that
// answers the /api/mobile/* paths the app calls, computed from the in-memory state in Datos.kt.
package com.example.gradinmapp.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt
import okhttp3.MultipartReader
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

class StubBackend {
    companion object {
        const val RESIDENTE_EMAIL = "residente@example.com"
        const val RESIDENTE_PASSWORD = "Residente#2024"
        const val ADMIN_EMAIL = "admin@example.com"
        const val ADMIN_PASSWORD = "Admin#2024"
        const val CONSERJE_EMAIL = "conserje@example.com"
        const val VIGILANTE_EMAIL = "vigilante@example.com"
        /** Clave de todo el personal (conserje, vigilante y descansero). */
        const val PERSONAL_PASSWORD = "Personal#2024"
        /** Este usuario tiene TOTP: su login exige además [currentTotp]. */
        const val GERENTE_EMAIL = "gerencia@example.com"
        const val GERENTE_PASSWORD = "Gerente#2024"
        /** Centro de la geocerca de "Residencial Los Olivos" (inm-1), radio 80 m. */
        const val OLIVOS_LAT = -12.0975
        const val OLIVOS_LNG = -77.0365
        val ZONA: ZoneId = ZoneId.of("America/Lima")

        private const val APK_PATH = "/descargas/app-release.apk"
        private const val TOLERANCIA_MIN = 10L
        private val HORAS = mapOf("DIA" to ("07:00" to "19:00"), "NOCHE" to ("19:00" to "07:00"))
        private val GESTORES = setOf("SUPERADMIN", "GERENTE_GENERAL", "JEFE_ZONAL", "ADMINISTRADOR")
        private val RESERVA_ACTIVA = setOf("PENDIENTE_PAGO", "PAGO_REALIZADO", "RESERVADO")
        private val ISO_MS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
    }

    // Versión publicada de la app; un test sube el mínimo o fuerza la actualización.
    var versionCode = 28
    var versionName = "1.0.28"
    var minVersionCode = 28
    var forceUpdate = false
    var notes = ""
    /** Vida de los tokens que se emiten, en segundos. */
    var tokenTtlSeconds = 7L * 24 * 3600
    /** Reloj del servidor: tokens, TOTP, marcaciones y vencimientos. */
    var clock: Clock = Clock.systemUTC()
    /** Se llama por cada pedido ya leído, antes de atenderlo y fuera del candado: un test puede demorar uno. */
    var alRecibir: () -> Unit = {}

    lateinit var baseUrl: String
        private set
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val clave = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val d = Datos(LocalDate.now(ZONA))

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        pool = Executors.newCachedThreadPool { Thread(it, "stub-backend").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** Código TOTP vigente del usuario con TOTP (RFC 6238: HMAC-SHA1, 30 s, 6 dígitos). */
    fun currentTotp(): String = totp(d.usuarios.first { it.totpSecret != null }.totpSecret!!, ahora().epochSecond / 30)

    fun pushTokens(): List<PushToken> = synchronized(d) { d.pushTokens.toList() }
    fun pagos(): List<Pago> = synchronized(d) { d.pagos.toList() }
    fun lecturas(): List<Lectura> = synchronized(d) { d.lecturas.toList() }
    fun marcaciones(): List<Marcacion> = synchronized(d) { d.marcaciones.toList() }

    // ── HTTP ──────────────────────────────────────────────────────────────────

    private class ApiError(val code: Int, msg: String) : Exception(msg)
    private class Resp(val code: Int, val type: String, val bytes: ByteArray)
    private class Parte(val bytes: ByteArray) {
        val texto: String get() = String(bytes, Charsets.UTF_8).trim()
    }

    private fun fail(code: Int, msg: String): Nothing = throw ApiError(code, msg)
    private fun json(o: JSONObject, code: Int = 200) = Resp(code, "application/json; charset=utf-8", o.toString().toByteArray())
    private fun ok() = JSONObject().put("ok", true)

    private class Req(ex: HttpExchange) {
        val method: String = ex.requestMethod
        val path: String = ex.requestURI.path
        val query: Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val auth: String? = ex.requestHeaders.getFirst("Authorization")
        val contentType: String = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body: ByteArray = ex.requestBody.readAllBytes()
    }

    private fun Req.json(): JSONObject = try {
        if (body.isEmpty()) JSONObject() else JSONObject(String(body, Charsets.UTF_8))
    } catch (e: Exception) {
        fail(400, "El cuerpo no es JSON válido")
    }

    private fun Req.partes(): Map<String, Parte> {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1)
            ?: fail(400, "Se esperaba multipart/form-data")
        val out = HashMap<String, Parte>()
        MultipartReader(Buffer().write(body), boundary).use { r ->
            while (true) {
                val p = r.nextPart() ?: break
                val nombre = Regex("(?<![a-z])name=\"([^\"]*)\"").find(p.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1)
                val bytes = p.body.readByteArray()
                if (nombre != null) out[nombre] = Parte(bytes)
            }
        }
        return out
    }

    private fun Map<String, Parte>.txt(k: String): String? = this[k]?.texto

    private fun handle(ex: HttpExchange) {
        val resp = try {
            val req = Req(ex)
            alRecibir()
            synchronized(d) { route(req) }
        } catch (e: ApiError) {
            json(JSONObject().put("error", e.message), e.code)
        } catch (e: Exception) {
            json(JSONObject().put("error", "Error interno del servidor: ${e.message}"), 500)
        }
        ex.responseHeaders.set("Content-Type", resp.type)
        ex.sendResponseHeaders(resp.code, if (resp.bytes.isEmpty()) -1 else resp.bytes.size.toLong())
        ex.responseBody.use { it.write(resp.bytes) }
    }

    private fun route(r: Req): Resp {
        val ruta = "${r.method} ${r.path}"
        when (ruta) {
            "GET /api/mobile/version" -> return json(
                JSONObject().put("canal", "app").put("versionCode", maxOf(versionCode, minVersionCode))
                    .put("minVersionCode", minVersionCode).put("version", versionName)
                    .put("apkUrl", baseUrl + APK_PATH).put("forceUpdate", forceUpdate).put("notes", notes)
            )
            "GET $APK_PATH" -> return Resp(200, "application/vnd.android.package-archive", apk)
            "POST /api/mobile/auth/login" -> return login(r.json())
            "POST /api/mobile/auth/forgot-password" -> {
                val email = r.json().optString("email").trim()
                if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email)) fail(400, "Ingresa un correo válido")
                return json(JSONObject().put("message", "Si el correo está registrado, te enviamos un código para restablecer tu contraseña."))
            }
        }
        val pdf = Regex("^/api/mobile/recibos/([^/]+)/pdf$").find(r.path)
        if (r.method == "GET" && pdf != null) return reciboPdf(pdf.groupValues[1], r.query["firma"].orEmpty())

        val u = usuario(r)
        return when (ruta) {
            "POST /api/mobile/auth/refresh" -> json(token(u))
            "GET /api/mobile/me/contexto" -> contexto(u)
            "GET /api/mobile/notificaciones" -> json(JSONObject().put("items", JSONArray(
                d.notificaciones.filter { it.usuarioId == u.id }.reversed().map {
                    JSONObject().put("id", it.id).put("titulo", it.titulo).put("cuerpo", it.cuerpo).put("tipo", it.tipo).put("leida", it.leida)
                })))
            "PATCH /api/mobile/notificaciones" -> {
                if (!r.json().optBoolean("all")) fail(400, "Indica all: true para marcar como leídas")
                val propias = d.notificaciones.filter { it.usuarioId == u.id && !it.leida }
                propias.forEach { it.leida = true }
                json(ok().put("actualizadas", propias.size))
            }
            "POST /api/mobile/notificaciones" -> {
                val b = r.json()
                val t = b.optString("pushToken").trim().ifEmpty { fail(400, "Falta pushToken") }
                d.pushTokens.removeAll { it.token == t }
                d.pushTokens += PushToken(u.id, t, b.optString("plataforma", "android"))
                json(ok())
            }
            "GET /api/mobile/recibos" -> recibos(u, r)
            "POST /api/mobile/recibos/pago" -> pagar(u, r.partes())
            "GET /api/mobile/unidades" -> unidades(u, r)
            "POST /api/mobile/lecturas" -> registrarLectura(u, r.partes())
            "GET /api/mobile/lecturas/foto" -> {
                val l = d.lecturas.firstOrNull { it.unidadId == r.query["unidadId"] && it.periodo == r.query["periodo"] }
                val un = d.unidades.firstOrNull { it.id == l?.unidadId }
                if (l?.foto == null || un == null || un.inmuebleId !in u.inmuebles) fail(404, "Foto no encontrada")
                Resp(200, "image/jpeg", l.foto)
            }
            "GET /api/mobile/asistencia/estado" -> estadoAsistencia(u, inmueble(u, r.query["inmuebleId"]))
            "POST /api/mobile/asistencia/marcar" -> marcar(u, r.partes())
            "GET /api/mobile/asistencia/resumen" -> resumen(u, inmueble(u, r.query["inmuebleId"]))
            "POST /api/mobile/asistencia/enrolar-facial" -> {
                soloPersonal(u)
                val foto = r.partes()["foto"]?.bytes ?: fail(400, "Falta la foto")
                if (foto.size < 3 || foto[0] != 0xFF.toByte() || foto[1] != 0xD8.toByte()) fail(400, "La foto debe ser una imagen JPEG")
                d.plantillas[u.id] = foto
                json(ok().put("plantillaUrl", "/api/mobile/asistencia/plantilla"))
            }
            "GET /api/mobile/asistencia/plantilla" ->
                Resp(200, "image/jpeg", d.plantillas[u.id] ?: fail(404, "Aún no registras tu rostro"))
            "GET /api/mobile/turnos/hoy" -> turnoHoy(u, inmueble(u, r.query["inmuebleId"]))
            "GET /api/mobile/turnos/calendario" -> calendario(inmueble(u, r.query["inmuebleId"]), r.query["periodo"])
            "GET /api/mobile/areas-comunes" -> areas(u, inmueble(u, r.query["inmuebleId"]))
            "POST /api/mobile/areas-comunes" -> gestionarArea(u, r.json())
            "GET /api/mobile/reservas-area" -> json(JSONObject().put("reservas", JSONArray(
                d.reservas.filter { it.unidadId == unidadPropia(u, r.query["unidadId"]).id }.map { reservaJson(vencer(it)) })))
            "POST /api/mobile/reservas-area" -> reservar(u, r.json())
            "GET /api/mobile/solicitudes" -> solicitudes(u, inmueble(u, r.query["inmuebleId"]))
            "POST /api/mobile/solicitudes" -> nuevaSolicitud(u, r.json())
            else -> if (r.method == "GET" && r.path.startsWith("/api/mobile/recibos/")) {
                reciboDetalle(u, r.path.removePrefix("/api/mobile/recibos/"))
            } else {
                fail(404, "Ruta no encontrada: $ruta")
            }
        }
    }

    // ── Sesión ────────────────────────────────────────────────────────────────

    private fun ahora(): Instant = clock.instant()
    private fun hoy(): LocalDate = LocalDate.ofInstant(ahora(), ZONA)
    private fun dia(m: Marcacion): LocalDate = LocalDate.ofInstant(m.fechaHora, ZONA)

    private fun hmac(alg: String, key: ByteArray, data: ByteArray): ByteArray =
        Mac.getInstance(alg).apply { init(SecretKeySpec(key, alg)) }.doFinal(data)

    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)
    private fun firma(s: String) = b64(hmac("HmacSHA256", clave, s.toByteArray()))

    private fun totp(secret: ByteArray, paso: Long): String {
        val h = hmac("HmacSHA1", secret, ByteBuffer.allocate(8).putLong(paso).array())
        val o = h[h.size - 1].toInt() and 0xf
        val n = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        return String.format(Locale.ROOT, "%06d", n % 1_000_000)
    }

    /** JWT HS256 con "sub" y "exp" (epoch s), más su vida en segundos. */
    private fun token(u: Usuario): JSONObject {
        val t = ahora().epochSecond
        val h = b64(JSONObject().put("alg", "HS256").put("typ", "JWT").toString().toByteArray())
        val p = b64(JSONObject().put("sub", u.id).put("role", u.rol).put("jti", d.id("tok")).put("iat", t).put("exp", t + tokenTtlSeconds).toString().toByteArray())
        return JSONObject().put("accessToken", "$h.$p.${firma("$h.$p")}").put("expiresIn", tokenTtlSeconds)
    }

    private fun usuario(r: Req): Usuario {
        val t = r.auth?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
        if (t.isNullOrEmpty()) fail(401, "Falta el token de sesión")
        val s = t.split('.')
        if (s.size != 3 || !MessageDigest.isEqual(firma("${s[0]}.${s[1]}").toByteArray(), s[2].toByteArray())) fail(401, "Token inválido")
        val payload = JSONObject(String(Base64.getUrlDecoder().decode(s[1]), Charsets.UTF_8))
        if (payload.optLong("exp") <= ahora().epochSecond) fail(401, "La sesión expiró")
        return d.usuarios.firstOrNull { it.id == payload.optString("sub") } ?: fail(401, "Token inválido")
    }

    private fun login(b: JSONObject): Resp {
        val email = b.optString("email").trim().lowercase()
        val u = d.usuarios.firstOrNull { it.email == email && it.password == b.optString("password") }
            ?: fail(401, "Correo o contraseña incorrectos")
        u.totpSecret?.let { s ->
            val code = b.optString("totp").trim()
            if (code.isEmpty()) {
                return json(JSONObject().put("code", "totp_required").put("error", "Ingresa el código de tu app Authenticator"), 401)
            }
            val paso = ahora().epochSecond / 30
            if ((-1..1).none { totp(s, paso + it) == code }) fail(401, "Código Authenticator incorrecto")
        }
        val inms = JSONArray(u.inmuebles.map { id ->
            val i = d.inmuebles.first { it.id == id }
            JSONObject().put("id", i.id).put("nombre", i.nombre).put("direccion", i.direccion).put("tieneCocheras", i.tieneCocheras)
                .put("tieneDepositos", i.tieneDepositos).put("tieneInquilinos", i.tieneInquilinos)
        })
        return json(token(u).put("user", userJson(u)).put("inmuebles", inms))
    }

    private fun userJson(u: Usuario) = JSONObject().put("id", u.id).put("email", u.email).put("name", u.nombre).put("role", u.rol)

    private fun esResidente(u: Usuario) = u.rol == "PROPIETARIO" || u.rol == "INQUILINO"
    private fun esGestor(u: Usuario) = u.rol in GESTORES
    private fun soloPersonal(u: Usuario) {
        if (esResidente(u)) fail(403, "Esta opción es solo para el personal")
    }

    private fun contexto(u: Usuario): Resp {
        val personal = !esResidente(u)
        val vistas = JSONObject()
            .put("trabajadores.asistencia", personal).put("trabajadores.horario", personal)
            .put("registros.lecturas", personal).put("recibos.ver", esResidente(u) || esGestor(u))
            .put("areas.comunes", esResidente(u) || esGestor(u)).put("solicitudes", true).put("notificaciones", true)
        return json(JSONObject().put("user", userJson(u)).put("vistas", vistas))
    }

    private fun inmueble(u: Usuario, id: String?): Inmueble {
        val inm = d.inmuebles.firstOrNull { it.id == id } ?: fail(404, "Inmueble no encontrado")
        if (inm.id !in u.inmuebles) fail(403, "No tienes acceso a este inmueble")
        return inm
    }

    // ── Recibos ───────────────────────────────────────────────────────────────

    private fun unidadDe(rec: Recibo) = d.unidades.first { it.id == rec.unidadId }

    private fun reciboVisible(u: Usuario, id: String?): Recibo {
        val rec = d.recibos.firstOrNull { it.id == id } ?: fail(404, "Recibo no encontrado")
        val un = unidadDe(rec)
        val puede = if (esResidente(u)) u.id in un.duenos else esGestor(u) && un.inmuebleId in u.inmuebles
        if (!puede) fail(403, "No tienes acceso a este recibo")
        return rec
    }

    private fun recibos(u: Usuario, r: Req): Resp {
        val inm = inmueble(u, r.query["inmuebleId"])
        if (!esResidente(u) && !esGestor(u)) fail(403, "No tienes permiso para ver recibos")
        val lista = d.recibos.filter { rec ->
            val un = unidadDe(rec)
            un.inmuebleId == inm.id && (!esResidente(u) || u.id in un.duenos)
        }.sortedWith(compareByDescending<Recibo> { it.periodo }.thenBy { unidadDe(it).codigo })
        return json(JSONObject().put("items", JSONArray(lista.map { rec ->
            val un = unidadDe(rec)
            JSONObject().put("id", rec.id).put("unidad", JSONObject().put("id", un.id).put("codigo", un.codigo))
                .put("periodo", rec.periodo).put("estado", rec.estado).put("total", rec.total).put("vence", rec.vence.toString())
        })))
    }

    private fun fmt(x: Double) = String.format(Locale.ROOT, "%.2f", x)

    private fun lineasRecibo(rec: Recibo): List<String> {
        val un = unidadDe(rec)
        val pagado = d.pagos.filter { it.reciboId == rec.id }.sumOf { it.monto }
        return listOf(d.inmuebles.first { it.id == un.inmuebleId }.nombre, "Recibo ${rec.periodo} · Dpto ${un.codigo}",
            "Propietario: ${un.propietarios}", "Vence: ${rec.vence}") +
            rec.conceptos.map { "${it.first}: S/ ${fmt(it.second)}" } +
            listOf("Total: S/ ${fmt(rec.total)}", "Pagos informados: S/ ${fmt(pagado)}", "Estado: ${rec.estado}")
    }

    private fun reciboDetalle(u: Usuario, id: String): Resp {
        val rec = reciboVisible(u, id)
        val esc = { s: String -> s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") }
        val html = lineasRecibo(rec).joinToString("", "<html><body><h2>", "</body></html>") { "${esc(it)}<br>" }
            .replaceFirst("<br>", "</h2>")
        return json(JSONObject().put("recibo", JSONObject().put("id", rec.id).put("periodo", rec.periodo).put("monto", rec.total)
            .put("estado", rec.estado).put("html", html)
            .put("pdfUrl", "$baseUrl/api/mobile/recibos/${rec.id}/pdf?firma=${firma("pdf:" + rec.id)}")))
    }

    /** El visor de PDF externo no lleva el Bearer, así que el enlace va firmado. */
    private fun reciboPdf(id: String, f: String): Resp {
        val rec = d.recibos.firstOrNull { it.id == id }
        if (rec == null || !MessageDigest.isEqual(f.toByteArray(), firma("pdf:$id").toByteArray())) fail(404, "Recibo no encontrado")
        val texto = "BT /F1 12 Tf 50 790 Td 18 TL\n" + lineasRecibo(rec).joinToString("") {
            "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replace("·", "-") + ") Tj T*\n"
        } + "ET"
        val objetos = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length ${texto.length} >>\nstream\n$texto\nendstream",
        )
        val out = ByteArrayOutputStream()
        val w = { s: String -> out.write(s.toByteArray(Charsets.ISO_8859_1)) }
        w("%PDF-1.4\n")
        val offsets = objetos.mapIndexed { i, o -> out.size().also { w("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.size()
        w("xref\n0 ${objetos.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { w(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        w("trailer\n<< /Size ${objetos.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return Resp(200, "application/pdf", out.toByteArray())
    }

    private fun pagar(u: Usuario, p: Map<String, Parte>): Resp {
        val rec = reciboVisible(u, p.txt("reciboId"))
        if (rec.estado == "PAGADO") fail(409, "Este recibo ya está pagado")
        val monto = p.txt("monto")?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(400, "Monto inválido")
        val voucher = p["voucher"]?.bytes?.takeIf { it.isNotEmpty() } ?: fail(400, "Adjunta la imagen del voucher")
        val nro = p.txt("nroOperacion").orEmpty()
        d.pagos += Pago(d.id("pago"), rec.id, u.id, monto, p.txt("fechaPago").orEmpty(), nro, p.txt("medio") ?: "TRANSFERENCIA", voucher)
        val informado = d.pagos.filter { it.reciboId == rec.id }.sumOf { it.monto }
        rec.estado = if (informado + 0.005 >= rec.total) "EN_REVISION" else "PAGO_PARCIAL"
        return json(ok().put("estado", rec.estado), 201)
    }

    // ── Unidades y lecturas ───────────────────────────────────────────────────

    private fun periodo(s: String?): String = try {
        YearMonth.parse(s.orEmpty()).toString()
    } catch (e: Exception) {
        fail(400, "Periodo inválido (usa AAAA-MM)")
    }

    /** Última lectura de un periodo anterior, o la inicial del medidor. */
    private fun anterior(un: Unidad, periodo: String): Double =
        d.lecturas.filter { it.unidadId == un.id && it.periodo < periodo }.maxByOrNull { it.periodo }?.valor ?: un.lecturaInicial

    private fun lecturaJson(l: Lectura) = JSONObject().put("periodo", l.periodo).put("lecturaActual", l.valor)
        .put("lecturaAnterior", l.anterior).put("consumo", l.valor - l.anterior)
        .put("fotoUrl", if (l.foto != null) "/api/mobile/lecturas/foto?unidadId=${l.unidadId}&periodo=${l.periodo}" else null)

    private fun unidades(u: Usuario, r: Req): Resp {
        val inm = inmueble(u, r.query["inmuebleId"])
        soloPersonal(u)
        val per = r.query["periodo"]?.let { periodo(it) }
        val tipo = r.query["tipo"] ?: if (per != null) "DEPARTAMENTO" else null
        return json(JSONObject().put("unidades", JSONArray(d.unidades.filter { it.inmuebleId == inm.id && (tipo == null || it.tipo == tipo) }.map { un ->
            val o = JSONObject().put("id", un.id).put("codigo", un.codigo).put("tipo", un.tipo).put("piso", un.piso)
                .put("nroEstacionamiento", un.nroEstacionamiento).put("nroDeposito", un.nroDeposito).put("propietarios", un.propietarios)
            if (per != null) {
                o.put("lecturaAnteriorSugerida", anterior(un, per))
                    .put("lecturaPeriodo", d.lecturas.firstOrNull { it.unidadId == un.id && it.periodo == per }?.let { lecturaJson(it) })
            }
            o
        })))
    }

    private fun registrarLectura(u: Usuario, p: Map<String, Parte>): Resp {
        soloPersonal(u)
        val inm = inmueble(u, p.txt("inmuebleId"))
        val cod = p.txt("codigoUnidad")
        val un = d.unidades.firstOrNull { it.inmuebleId == inm.id && it.tipo == "DEPARTAMENTO" && (it.id == cod || it.codigo == cod) }
            ?: fail(404, "Unidad no encontrada en este inmueble")
        val per = periodo(p.txt("periodoClave"))
        val valor = p.txt("lecturaActual")?.toDoubleOrNull()?.takeIf { it >= 0 } ?: fail(400, "Lectura actual inválida")
        val ant = anterior(un, per)
        if (valor < ant) fail(400, "La lectura actual (${fmt(valor)}) no puede ser menor que la anterior (${fmt(ant)})")
        val previa = d.lecturas.firstOrNull { it.unidadId == un.id && it.periodo == per }
        previa?.let { d.lecturas.remove(it) }
        val l = Lectura(un.id, per, valor, ant, p["foto"]?.bytes?.takeIf { it.isNotEmpty() } ?: previa?.foto,
            p.txt("ocrValor")?.toDoubleOrNull(), p.txt("ocrConfianza")?.toDoubleOrNull(), p.txt("ocrEditadoManual") == "true", u.id)
        d.lecturas += l
        return json(ok().put("lectura", lecturaJson(l)), 201)
    }

    // ── Asistencia y turnos ───────────────────────────────────────────────────

    private class Turno(val tipo: String, val cubre: Usuario?)

    private fun personalDe(inm: Inmueble) = d.usuarios.filter { inm.id in it.inmuebles && !esResidente(it) && !esGestor(it) }

    private fun turnoDe(w: Usuario, f: LocalDate, personal: List<Usuario>): Turno? = when {
        w.descansero -> personal.firstOrNull { it.descanso == f.dayOfWeek }?.let { Turno("COBERTURA", it) } ?: Turno("DESCANSO", null)
        w.turno == null -> null
        f.dayOfWeek == w.descanso -> Turno("DESCANSO", null)
        else -> Turno(w.turno, null)
    }

    /** Horas de entrada y salida de hoy: las del turno que toca (una cobertura toma las del cubierto). */
    private fun horario(u: Usuario, inm: Inmueble): Pair<String, String> {
        val t = turnoDe(u, hoy(), personalDe(inm))
        return HORAS[t?.cubre?.turno ?: t?.tipo] ?: HORAS.getValue("DIA")
    }

    private fun marcasDelDia(u: Usuario, inm: Inmueble, f: LocalDate) =
        d.marcaciones.filter { it.usuarioId == u.id && it.inmuebleId == inm.id && dia(it) == f }

    private fun marcaJson(m: Marcacion) = JSONObject().put("id", m.id).put("tipo", m.tipo).put("estado", m.estado)
        .put("fechaHora", ISO_MS.format(m.fechaHora)).put("distanciaM", m.distanciaM.roundToInt())

    private fun estadoAsistencia(u: Usuario, inm: Inmueble): Resp {
        soloPersonal(u)
        val (entrada, salida) = horario(u, inm)
        val o = JSONObject().put("inmueble", JSONObject().put("id", inm.id).put("nombre", inm.nombre))
            .put("perfil", JSONObject().put("horaEntrada", entrada).put("horaSalida", salida).put("minutosTolerancia", TOLERANCIA_MIN))
            .put("marcacionesHoy", JSONArray(marcasDelDia(u, inm, hoy()).map { marcaJson(it) }))
        inm.geocerca?.let { o.put("geocercaTipo", "circulo").put("geocercaRadioMetros", it.radioM) }
        return json(o)
    }

    private fun distanciaM(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }

    private fun marcar(u: Usuario, p: Map<String, Parte>): Resp {
        soloPersonal(u)
        val inm = inmueble(u, p.txt("inmuebleId"))
        val tipo = p.txt("tipo")?.takeIf { it == "ENTRADA" || it == "SALIDA" } ?: fail(400, "Tipo de marcación inválido")
        val lat = p.txt("lat")?.toDoubleOrNull()?.takeIf { it in -90.0..90.0 } ?: fail(400, "Latitud inválida")
        val lng = p.txt("lng")?.toDoubleOrNull()?.takeIf { it in -180.0..180.0 } ?: fail(400, "Longitud inválida")
        val g = inm.geocerca ?: fail(400, "El inmueble no tiene geocerca configurada")
        val dist = distanciaM(lat, lng, g.lat, g.lng)
        if (dist > g.radioM) fail(403, "Estás fuera de la geocerca: a ${dist.roundToInt()} m del edificio (máximo ${g.radioM} m)")
        val ahora = ahora()
        val previas = marcasDelDia(u, inm, hoy()).map { it.tipo }
        if (tipo in previas) fail(409, if (tipo == "ENTRADA") "Ya marcaste ingreso hoy" else "Ya marcaste salida hoy")
        if (tipo == "SALIDA" && "ENTRADA" !in previas) fail(409, "Primero marca tu ingreso")
        val evidencia = p["evidencia"]?.bytes?.takeIf { it.isNotEmpty() } ?: fail(400, "Falta la foto de evidencia")
        val (entrada, salida) = horario(u, inm)
        val hora = LocalTime.ofInstant(ahora, ZONA)
        val estado = if (tipo == "ENTRADA") {
            if (hora.isAfter(LocalTime.parse(entrada).plusMinutes(TOLERANCIA_MIN))) "TARDANZA" else "PUNTUAL"
        } else {
            if (hora.isBefore(LocalTime.parse(salida))) "ANTICIPADA" else "NORMAL"
        }
        val m = Marcacion(d.id("mar"), u.id, inm.id, tipo, ahora, estado, lat, lng, dist, p.txt("dispositivo").orEmpty(),
            p.txt("intentos")?.toIntOrNull() ?: 1, evidencia)
        d.marcaciones += m
        return json(ok().put("marcacion", marcaJson(m)), 201)
    }

    private fun resumen(u: Usuario, inm: Inmueble): Resp {
        if (!esGestor(u)) fail(403, "El resumen es solo para jefes y administradores")
        val hoy = hoy()
        val mes = YearMonth.from(hoy)
        val personal = personalDe(inm)
        val t = IntArray(7) // presentes, sinIngreso, enTurno, completos, tardanzasHoy, faltas, tardanzas
        val items = JSONArray()
        for (w in personal) {
            val marcas = d.marcaciones.filter { it.usuarioId == w.id && it.inmuebleId == inm.id && YearMonth.from(dia(it)) == mes }
            val entradas = marcas.filter { it.tipo == "ENTRADA" }
            val dias = entradas.map { dia(it) }.toSet()
            val tardanzas = entradas.count { it.estado == "TARDANZA" }
            // Falta: día pasado con turno y sin ENTRADA; cada 3 tardanzas suman otra.
            val faltas = (1 until hoy.dayOfMonth).map { mes.atDay(it) }
                .count { f -> f !in dias && turnoDe(w, f, personal)?.tipo.let { it != null && it != "DESCANSO" } } + tardanzas / 3
            val deHoy = marcas.filter { dia(it) == hoy }
            val estadoHoy = when {
                deHoy.any { it.tipo == "SALIDA" } -> "completo"
                deHoy.any { it.tipo == "ENTRADA" } -> "en_turno"
                else -> "sin_ingreso"
            }
            when (estadoHoy) {
                "completo" -> { t[0]++; t[3]++ }
                "en_turno" -> { t[0]++; t[2]++ }
                else -> t[1]++
            }
            t[4] += deHoy.count { it.estado == "TARDANZA" }
            t[5] += faltas
            t[6] += tardanzas
            items.put(JSONObject().put("usuarioId", w.id).put("nombre", w.nombre).put("diasMarcados", dias.size)
                .put("faltas", faltas).put("tardanzas", tardanzas).put("estadoHoy", estadoHoy))
        }
        val totales = JSONObject().put("presentesHoy", t[0]).put("sinIngresoHoy", t[1]).put("enTurnoHoy", t[2])
            .put("completosHoy", t[3]).put("tardanzasHoy", t[4]).put("faltasPeriodo", t[5]).put("tardanzasPeriodo", t[6])
            .put("trabajadores", personal.size)
        return json(JSONObject().put("hoy", hoy.toString()).put("periodo", mes.toString()).put("totales", totales).put("items", items))
    }

    private fun conCalendario(inm: Inmueble) {
        if (!inm.conTurnos) fail(404, "Este inmueble no tiene calendario de turnos publicado")
    }

    private fun turnoHoy(u: Usuario, inm: Inmueble): Resp {
        conCalendario(inm)
        val t = turnoDe(u, hoy(), personalDe(inm))
        return json(JSONObject().put("fecha", hoy().toString())
            .put("hoy", t?.let { JSONObject().put("tipoTurno", it.tipo).put("cubreA", it.cubre?.nombre) }))
    }

    private fun calendario(inm: Inmueble, periodo: String?): Resp {
        conCalendario(inm)
        val mes = YearMonth.parse(periodo(periodo))
        val personal = personalDe(inm)
        val items = JSONArray()
        val porDia = JSONObject()
        for (n in 1..mes.lengthOfMonth()) {
            val f = mes.atDay(n)
            val cuenta = mutableMapOf("DIA" to 0, "NOCHE" to 0, "DESCANSO" to 0)
            for (w in personal) {
                val t = turnoDe(w, f, personal) ?: continue
                val franja = t.cubre?.turno ?: t.tipo
                cuenta[franja] = (cuenta[franja] ?: 0) + 1
                items.put(JSONObject().put("fecha", f.toString()).put("usuarioId", w.id).put("nombre", w.nombre)
                    .put("tipoTurno", t.tipo).put("esDescansero", w.descansero).put("cubreANombre", t.cubre?.nombre))
            }
            porDia.put(f.toString(), JSONObject().put("dia", cuenta["DIA"]).put("noche", cuenta["NOCHE"]).put("descanso", cuenta["DESCANSO"]))
        }
        val (iniDia, finDia) = HORAS.getValue("DIA")
        val (iniNoche, finNoche) = HORAS.getValue("NOCHE")
        return json(JSONObject().put("hoy", hoy().toString()).put("periodo", mes.toString()).put("estado", "PUBLICADO")
            .put("items", items).put("porDia", porDia)
            .put("config", JSONObject().put("horaInicioDia", iniDia).put("horaFinDia", finDia)
                .put("horaInicioNoche", iniNoche).put("horaFinNoche", finNoche)))
    }

    // ── Áreas comunes y reservas ──────────────────────────────────────────────

    private fun areaJson(a: Area) = JSONObject().put("id", a.id).put("nombre", a.nombre).put("descripcion", a.descripcion)
        .put("capacidad", a.capacidad).put("tarifa", a.tarifa).put("deposito", a.deposito).put("activo", a.activo)
        .put("ventanaPagoMinutos", a.ventanaPagoMinutos)
        .put("horarios", JSONArray(a.horarios.map {
            JSONObject().put("diaSemana", it.dia).put("horaInicio", it.inicio.toString()).put("horaFin", it.fin.toString())
        }))

    private fun areas(u: Usuario, inm: Inmueble): Resp {
        val propias = d.unidades.filter { it.inmuebleId == inm.id && it.tipo == "DEPARTAMENTO" && u.id in it.duenos }
        return json(JSONObject()
            .put("unidades", JSONArray(propias.map { JSONObject().put("id", it.id).put("codigo", it.codigo) }))
            .put("areas", JSONArray(d.areas.filter { it.inmuebleId == inm.id && (it.activo || esGestor(u)) }.map { areaJson(it) })))
    }

    private fun gestionarArea(u: Usuario, b: JSONObject): Resp {
        val inm = inmueble(u, b.optString("inmuebleId"))
        if (!esGestor(u)) fail(403, "No tienes permiso para gestionar áreas comunes")
        val accion = b.optString("action")
        if (accion !in setOf("create", "update", "delete")) fail(400, "Acción no válida")
        val area = if (accion == "create") Area(d.id("area"), inm.id)
        else d.areas.firstOrNull { it.id == b.optString("id") && it.inmuebleId == inm.id } ?: fail(404, "Área no encontrada")
        if (accion == "delete") {
            d.areas.remove(area)
            d.reservas.removeAll { it.areaId == area.id }
            return json(ok())
        }
        val nombre = b.optString("nombre").trim().takeIf { it.length >= 2 } ?: fail(400, "El nombre del área es obligatorio")
        val num = { k: String ->
            if (b.isNull(k)) null else b.optDouble(k).takeIf { !it.isNaN() && it >= 0 } ?: fail(400, "Valor inválido en $k")
        }
        val capacidad = num("capacidad")?.toInt()
        val tarifa = num("tarifa")
        val deposito = num("deposito")
        area.nombre = nombre
        area.descripcion = if (b.isNull("descripcion")) null else b.optString("descripcion").trim().ifEmpty { null }
        area.capacidad = capacidad
        area.tarifa = tarifa
        area.deposito = deposito
        area.activo = b.optBoolean("activo", true)
        if (accion == "create") d.areas += area
        return json(ok().put("area", areaJson(area)), if (accion == "create") 201 else 200)
    }

    private fun unidadPropia(u: Usuario, id: String?): Unidad {
        val un = d.unidades.firstOrNull { it.id == id } ?: fail(404, "Unidad no encontrada")
        if (u.id !in un.duenos && !(esGestor(u) && un.inmuebleId in u.inmuebles)) fail(403, "No tienes acceso a esta unidad")
        return un
    }

    /** Una reserva por pagar vence al pasar su ventana de pago. */
    private fun vencer(r: Reserva): Reserva {
        if (r.estado == "PENDIENTE_PAGO" && r.pagoVenceAt != null && ahora().isAfter(r.pagoVenceAt)) r.estado = "EXPIRADA"
        return r
    }

    private fun reservaJson(r: Reserva): JSONObject {
        val a = d.areas.firstOrNull { it.id == r.areaId }
        return JSONObject().put("id", r.id).put("areaComunId", r.areaId)
            .put("area", a?.let { JSONObject().put("id", it.id).put("nombre", it.nombre).put("tarifa", it.tarifa ?: 0.0).put("deposito", it.deposito ?: 0.0) })
            .put("fecha", r.fecha.toString()).put("horaInicio", r.inicio.toString()).put("horaFin", r.fin.toString())
            .put("estado", r.estado).put("monto", r.monto).put("notas", r.notas).put("pagoVenceAt", r.pagoVenceAt?.let { ISO_MS.format(it) })
    }

    private fun hora(s: String): LocalTime =
        if (Regex("^([01]\\d|2[0-3]):[0-5]\\d$").matches(s)) LocalTime.parse(s) else fail(400, "Hora inválida (usa HH:MM)")

    private fun reservar(u: Usuario, b: JSONObject): Resp {
        val un = unidadPropia(u, b.optString("unidadId"))
        if (b.optString("action") == "marcar_pagado") {
            val r = d.reservas.firstOrNull { it.id == b.optString("reservaId") && it.unidadId == un.id } ?: fail(404, "Reserva no encontrada")
            if (vencer(r).estado != "PENDIENTE_PAGO") fail(409, "La reserva no está pendiente de pago")
            r.estado = "PAGO_REALIZADO"
            return json(ok().put("reserva", reservaJson(r)))
        }
        val area = d.areas.firstOrNull { it.id == b.optString("areaComunId") && it.inmuebleId == un.inmuebleId && it.activo }
            ?: fail(404, "Área común no disponible")
        val fecha = try { LocalDate.parse(b.optString("fecha")) } catch (e: Exception) { fail(400, "Fecha inválida") }
        if (fecha.isBefore(hoy())) fail(400, "La fecha ya pasó")
        val ini = hora(b.optString("horaInicio"))
        val fin = hora(b.optString("horaFin"))
        if (!fin.isAfter(ini)) fail(400, "La hora de fin debe ser posterior a la de inicio")
        if (area.horarios.isNotEmpty() &&
            area.horarios.none { it.dia == fecha.dayOfWeek.value && !ini.isBefore(it.inicio) && !fin.isAfter(it.fin) }
        ) fail(400, "El área no atiende en ese horario")
        if (d.reservas.any { it.areaId == area.id && it.fecha == fecha && vencer(it).estado in RESERVA_ACTIVA && ini < it.fin && it.inicio < fin }) {
            fail(409, "El área ya está reservada en ese horario")
        }
        val monto = (area.tarifa ?: 0.0) + (area.deposito ?: 0.0)
        val r = Reserva(d.id("res"), area.id, un.id, fecha, ini, fin, b.optString("notas").trim().ifEmpty { null }, monto,
            if (monto > 0) "PENDIENTE_PAGO" else "RESERVADO", if (monto > 0) ahora().plusSeconds(area.ventanaPagoMinutos * 60L) else null)
        d.reservas += r
        return json(ok().put("reserva", reservaJson(r)), 201)
    }

    // ── Solicitudes ───────────────────────────────────────────────────────────

    private fun solicitudes(u: Usuario, inm: Inmueble): Resp {
        val lista = d.solicitudes.filter { it.inmuebleId == inm.id && (esGestor(u) || it.usuarioId == u.id) }.sortedByDescending { it.creadoEn }
        return json(JSONObject().put("items", JSONArray(lista.map { s ->
            JSONObject().put("id", s.id).put("titulo", s.titulo).put("categoria", s.categoria).put("descripcion", s.descripcion)
                .put("estado", s.estado).put("autor", d.usuarios.first { it.id == s.usuarioId }.nombre).put("creadoEn", ISO_MS.format(s.creadoEn))
        })))
    }

    private fun nuevaSolicitud(u: Usuario, b: JSONObject): Resp {
        val inm = inmueble(u, b.optString("inmuebleId"))
        val titulo = b.optString("titulo").trim()
        val descripcion = b.optString("descripcion").trim()
        if (titulo.isEmpty() || descripcion.isEmpty()) fail(400, "Completa título y descripción")
        val s = Solicitud(d.id("sol"), inm.id, u.id, titulo, b.optString("categoria").trim(), descripcion, "PENDIENTE", ahora())
        d.solicitudes += s
        return json(ok().put("id", s.id), 201)
    }

    /** Paquete que nombra /api/mobile/version: un ZIP de relleno de más de 100 000 bytes. */
    private val apk: ByteArray by lazy {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry("assets/relleno.bin"))
            z.write(ByteArray(150_000).also { Random(28).nextBytes(it) })
            z.closeEntry()
        }
        out.toByteArray()
    }
}
