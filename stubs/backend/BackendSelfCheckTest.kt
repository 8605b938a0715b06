package com.example.gradinmapp.backend

import com.example.gradinmapp.ApiClient
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendSelfCheckTest {
    @Test fun flows() {
        val s = StubBackend()
        ApiClient.baseUrl = s.start()
        val login = ApiClient.postJson("/api/mobile/auth/login", JSONObject().put("email", StubBackend.CONSERJE_EMAIL).put("password", StubBackend.PERSONAL_PASSWORD))
        val tok = login.body.getString("accessToken")
        val f = File.createTempFile("x", ".jpg").apply { writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2)) }
        val per = java.time.YearMonth.now(StubBackend.ZONA).toString()
        val l = ApiClient.postLectura(tok, "inm-1", "uni-2", per, 990.0, f, 990.0, 80.0, false)
        println(l)
        assertTrue(l.ok)
        val m = ApiClient.postMarcarAsistencia(tok, "inm-1", "ENTRADA", StubBackend.OLIVOS_LAT, StubBackend.OLIVOS_LNG, 100.0, "robo", f, 1)
        println(m)
        assertEquals(201, m.code)
        val e = ApiClient.postEnrolarFacial(tok, f)
        println(e)
        assertTrue(ApiClient.downloadBytes(e.body.getString("plantillaUrl"), tok)!!.size == 4)
        val g = ApiClient.postJson("/api/mobile/auth/login", JSONObject().put("email", StubBackend.GERENTE_EMAIL).put("password", StubBackend.GERENTE_PASSWORD))
        println(g)
        assertEquals("totp_required", g.body.optString("code"))
        val g2 = ApiClient.postJson("/api/mobile/auth/login", JSONObject().put("email", StubBackend.GERENTE_EMAIL).put("password", StubBackend.GERENTE_PASSWORD).put("totp", s.currentTotp()))
        assertTrue(g2.ok)
        assertEquals(1, s.lecturas().count { it.unidadId == "uni-2" && it.foto != null })
        s.stop()
    }
}
