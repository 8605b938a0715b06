package com.example.gradinmapp

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Obtiene una ubicación usable.
 *
 * Estrategia: primero se intenta con la última ubicación conocida (rápido y
 * barato); si no hay o tiene más de un minuto, se solicitan actualizaciones
 * al primer proveedor habilitado y se usa la primera que llegue. Si no hay
 * proveedor o la solicitud falla, se devuelve la última conocida (o null).
 */
object LocationHelper {

    suspend fun current(context: Context): Location? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER
        ).filter { lm.isProviderEnabled(it) }

        // 1) Última ubicación conocida (sin pedir ninguna actualización nueva).
        var fresh: Location? = null
        for (p in providers) {
            val loc = try { lm.getLastKnownLocation(p) } catch (e: SecurityException) { null } ?: continue
            if (fresh == null || loc.time > fresh.time) fresh = loc
        }
        // Keep the most recent fix across all enabled providers, compared by its timestamp.
        if (fresh != null && System.currentTimeMillis() - fresh.time < 60_000L) return fresh

        // 2) Solicitud puntual de actualización.
        return suspendCancellableCoroutine { cont ->
            val provider = providers.firstOrNull()
            // With no enabled provider nothing is registered, and the newest stale fix, or null,
            // is returned.
            if (provider == null) { cont.resume(fresh); return@suspendCancellableCoroutine }
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Unregistering on the first callback makes this a one-shot request. The
                    // isActive check keeps a late callback from resuming twice.
                    try { lm.removeUpdates(this) } catch (e: Exception) {}
                    if (cont.isActive) cont.resume(location)
                }
                @Deprecated("Deprecated in Java")
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }
            try {
                // Zero minimum time and distance deliver the first fix as soon as the provider has
                // one, on the main looper.
                lm.requestLocationUpdates(
                    provider, 0L, 0f, listener, Looper.getMainLooper()
                )
                // On cancellation the listener is unregistered so it is not left receiving
                // updates.
                cont.invokeOnCancellation { try { lm.removeUpdates(listener) } catch (e: Exception) {} }
            } catch (e: SecurityException) {
                // Without location permission, fall back to the last known fix, or null.
                cont.resume(fresh)
            } catch (e: Exception) {
                cont.resume(fresh)
            }
        }
    }
}
