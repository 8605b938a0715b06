/*
 * Exercises SessionStore and NavConfig rules without a backend. It covers how the token expiry is
 * chosen, when a token needs refresh or counts as expired, how saved view flags hide screens, and
 * which navigation sections each role receives.
 */
package com.example.gradinmapp

import android.content.Context
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    private fun now() = System.currentTimeMillis() / 1000
    /**
     * Builds a three-part token whose middle part is unpadded URL-safe Base64 of a JSON object
     * that holds only exp.
     */
    private fun jwt(exp: Long) = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"exp\":$exp}".toByteArray()) + ".x"

    @Test fun expiryComesFromExpiresInThenTheJwtThenThirtyDays() {
        val exp = now() + 10 * 86400
        SessionStore.saveAccessToken(jwt(exp), 3600)
        // The 2-second delta absorbs clock movement between the save and the check.
        assertEquals((now() + 3600).toDouble(), SessionStore.tokenExpiresAtEpochSec.toDouble(), 2.0)
        // With expires-in 0, the token's own exp is used: here now plus 864000 seconds, which is
        // ten days.
        SessionStore.saveAccessToken(jwt(exp), 0)
        assertEquals(exp, SessionStore.tokenExpiresAtEpochSec)
        // A token that is not in JWT form, with no expires-in, falls back to 30 days, which is
        // 2592000 seconds.
        SessionStore.saveAccessToken("opaco", null)
        assertEquals((now() + 30 * 86400).toDouble(), SessionStore.tokenExpiresAtEpochSec.toDouble(), 2.0)
    }

    @Test fun refreshUnder48HoursAndClearExpiry() {
        // 47 hours left is under the 48-hour threshold, so a refresh is due even though the token
        // is still valid. 49 hours left is not under it.
        SessionStore.saveAccessToken(jwt(now() + 47 * 3600))
        assertTrue(SessionStore.tokenNeedsRefresh())
        assertFalse(SessionStore.isTokenClearlyExpired())
        SessionStore.saveAccessToken(jwt(now() + 49 * 3600))
        assertFalse(SessionStore.tokenNeedsRefresh())
        SessionStore.saveAccessToken(jwt(now() - 1))
        assertTrue(SessionStore.isTokenClearlyExpired())
        // After clear there is no token, which counts both as needing refresh and as expired.
        SessionStore.clear()
        assertTrue(SessionStore.tokenNeedsRefresh() && SessionStore.isTokenClearlyExpired() && !SessionStore.isLoggedIn)
    }

    @Test fun vistasHideChildrenOfAHiddenParentAndCorruptOnesHideNothing() {
        // A false parent hides every key beneath it, as recibos.ver shows. Under a true parent,
        // the child's own flag decides. A key with no entry at all is visible.
        SessionStore.saveVistas(mapOf("recibos" to false, "trabajadores" to true, "trabajadores.horario" to false))
        assertFalse(SessionStore.vistaVisible("recibos"))
        assertFalse(SessionStore.vistaVisible("recibos.ver"))
        assertFalse(SessionStore.vistaVisible("trabajadores.horario"))
        assertTrue(SessionStore.vistaVisible("trabajadores.asistencia"))
        assertTrue(SessionStore.vistaVisible("solicitudes"))
        // Writes unparseable JSON directly into the preferences under the key the store reads.
        // vistas then returns null, and nothing is hidden.
        RuntimeEnvironment.getApplication().getSharedPreferences("gradinm_session", Context.MODE_PRIVATE)
            .edit().putString("vistas_json", "{roto").commit()
        assertNull(SessionStore.vistas())
        assertTrue(SessionStore.vistaVisible("recibos.ver"))
    }

    @Test fun sectionsFollowRoleAndActiveBuilding() {
        fun ids(activo: Boolean, role: String?) = NavConfig.sections(activo, null, null, role).map { it.id }
        assertEquals(listOf("inicio", "recibos", "areas", "inmuebles"), ids(true, "INQUILINO"))
        assertEquals(listOf("inicio", "inmuebles"), ids(false, "PROPIETARIO"))
        assertEquals(listOf("inicio", "asistencia_direct", "horario_direct", "lecturas", "inmuebles"), ids(true, "OPERATIVO_SEGURIDAD"))
        assertEquals(listOf("inicio", "asistencia_direct", "horario_direct", "lecturas", "areas", "inmuebles"), ids(true, "JEFE_ZONAL"))
        assertEquals(listOf("inicio", "asistencia_direct", "horario_direct", "inmuebles"), ids(false, "SUPERADMIN"))
        assertEquals(ids(true, "OPERATIVO_LIMPIEZA"), ids(true, null))
    }
}
