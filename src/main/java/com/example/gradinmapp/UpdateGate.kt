/*
 * Blocks the app when its build is older than a server-reported minimum version code, then
 * downloads the new APK in the app and hands it to the system installer. fetch turns the version
 * endpoint into a VersionInfo, and isOutdated compares it with BuildConfig. showBlockDialog shows
 * a dialog that cannot be cancelled; its update button checks install permission and then starts a
 * background download. The download thread writes to the cache directory and sends every view
 * change back through mainHandler. The shared downloading flag lets only one download run at a
 * time and disables exit while one is active.
 */
package com.example.gradinmapp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateGate {

    /**
     * Posts UI updates from the download thread onto the main thread, since views may only be
     * touched there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set by compareAndSet when a download starts and cleared on the main thread after success or
     * failure; while set it blocks both a second download and the exit button.
     */
    private val downloading = AtomicBoolean(false)
    /**
     * The long read timeout allows for slow APK transfers; one client is shared by every download.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.MINUTES)
        .build()

    /**
     * Runs on the IO dispatcher and returns a non-ok response or any thrown exception as a failure
     * instead of throwing. Missing fields fall back to defaults, and minVersionCode defaults to
     * versionCode.
     */
    suspend fun fetch(): Result<VersionInfo> = withContext(Dispatchers.IO) {
        try {
            val res = ApiClient.getJsonPublic("/api/mobile/version")
            if (!res.ok) {
                return@withContext Result.failure(
                    Exception(res.body.optString("error", "No se pudo verificar versión"))
                )
            }
            val o = res.body
            val versionCode = o.optInt("versionCode", 1)
            val rawUrl = o.optString("apkUrl", "")
            // Adds the v and inline query parameters, joining with & or ? depending on whether the
            // URL already has a query; with versionCode 7, /a.apk becomes /a.apk?v=7&inline=1 and
            // /a.apk?x=1 becomes /a.apk?x=1&v=7&inline=1. A blank URL stays blank so the dialog
            // can report that no APK exists.
            val apkUrl = when {
                rawUrl.isBlank() -> ""
                rawUrl.contains("?") -> "$rawUrl&v=$versionCode&inline=1"
                else -> "$rawUrl?v=$versionCode&inline=1"
            }
            // These constructor arguments are positional, so their order must match VersionInfo's
            // parameter order.
            Result.success(
                VersionInfo(
                    o.optString("canal", "app"),
                    o.optInt("minVersionCode", versionCode),
                    o.optString("version", "1.0.0"),
                    apkUrl,
                    o.optBoolean("forceUpdate", true),
                    o.optString("notes", "")
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Compares against minVersionCode, not versionCode, so a newer server version blocks only when
     * it raises the minimum; installed 5 with minimum 6 is outdated, but with minimum 5 it is not.
     */
    fun isOutdated(info: VersionInfo): Boolean =
        BuildConfig.VERSION_CODE < info.minVersionCode

    fun showBlockDialog(ctx: Context, info: VersionInfo, onExit: () -> Unit) {
        // A context that is not an Activity, or a finishing Activity, cannot host the dialog, so
        // the caller's exit path runs instead.
        val activity = ctx as? Activity ?: run { onExit(); return }
        if (activity.isFinishing) { onExit(); return }

        val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_update, null)
        val title = view.findViewById<TextView>(R.id.updateTitle)
        val message = view.findViewById<TextView>(R.id.updateMessage)
        val progress = view.findViewById<ProgressBar>(R.id.updateProgress)
        val status = view.findViewById<TextView>(R.id.updateStatus)
        val btnUpdate = view.findViewById<Button>(R.id.btnUpdateNow)
        val btnExit = view.findViewById<Button>(R.id.btnUpdateExit)

        title.text = "Actualización requerida"
        message.text = buildString {
            append("Nueva versión ${info.versionName} (code ${info.minVersionCode})\n")
            append("Tu versión: ${BuildConfig.VERSION_NAME} (code ${BuildConfig.VERSION_CODE})\n\n")
            append("La actualización se descarga e instala desde la app. No se abre el navegador.")
            if (info.notes.isNotBlank()) append("\n\n${info.notes}")
        }

        val dialog = Dialog(ctx)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // Back presses and outside touches are disabled, so the two buttons are the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.white)
        dialog.window?.setLayout(
            (ctx.resources.displayMetrics.widthPixels * 0.92).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Ignored while a download is running, so the user cannot leave mid-transfer.
        btnExit.setOnClickListener {
            if (!downloading.get()) {
                dialog.dismiss()
                onExit()
            }
        }

        btnUpdate.setOnClickListener {
            // Returns false after showing the settings prompt; the user must tap again once
            // permission is granted.
            if (!ensureInstallPermission(ctx)) return@setOnClickListener
            if (info.apkUrl.isBlank()) {
                status.visibility = View.VISIBLE
                status.text = "No hay APK disponible en el servidor."
                return@setOnClickListener
            }
            startInAppDownload(ctx, info, dialog, progress, status, btnUpdate, btnExit)
        }

        dialog.show()
    }

    private fun ensureInstallPermission(ctx: Context): Boolean {
        // Before Android 8.0 there is no per-app install permission, so the check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        if (ctx.packageManager.canRequestPackageInstalls()) return true

        AlertDialog.Builder(ctx)
            .setTitle("Permitir instalación")
            .setMessage(
                "Para actualizar desde la app, activa «Permitir de esta fuente» " +
                    "para Vantorix. Luego vuelve y pulsa Actualizar ahora."
            )
            .setPositiveButton("Abrir permiso") { _, _ ->
                val intent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${ctx.packageName}")
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                ctx.startActivity(intent)
            }
            .setNegativeButton("Cancelar", null)
            .show()
        // Always false here even if the user opens settings, because the grant happens outside
        // this call.
        return false
    }

    private fun startInAppDownload(
        ctx: Context,
        info: VersionInfo,
        dialog: Dialog,
        progress: ProgressBar,
        status: TextView,
        btnUpdate: Button,
        btnExit: Button
    ) {
        // Atomically claims the flag; a second tap while a download runs returns without doing
        // anything.
        if (!downloading.compareAndSet(false, true)) return

        progress.visibility = View.VISIBLE
        progress.isIndeterminate = true
        progress.progress = 0
        status.visibility = View.VISIBLE
        status.text = "Descargando actualización…"
        btnUpdate.isEnabled = false
        btnExit.isEnabled = false

        // A plain thread runs the blocking OkHttp call; any failure in the request, the stream or
        // the size check lands in the catch below.
        Thread {
            try {
                val req = Request.Builder()
                    .url(info.apkUrl)
                    .header("Accept", "application/vnd.android.package-archive")
                    .get()
                    .build()
                http.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) throw Exception("HTTP ${resp.code}")
                    val body = resp.body ?: throw Exception("Respuesta vacía")
                    // Negative when the server sends no length, which keeps the bar indeterminate
                    // and skips percentage updates.
                    val total = body.contentLength()
                    val outFile = File(ctx.cacheDir, "Vantorix-App-v${info.minVersionCode}.apk")
                    // Removes a leftover file from an earlier attempt with the same minimum code
                    // before writing.
                    if (outFile.exists()) outFile.delete()

                    mainHandler.post {
                        progress.isIndeterminate = total <= 0
                        if (total > 0) { progress.max = 100; progress.progress = 0 }
                        status.text = "Descargando…"
                    }

                    var read: Long = 0
                    var lastPct = -1
                    body.byteStream().use { input ->
                        FileOutputStream(outFile).use { output ->
                            val buf = ByteArray(65536)
                            var n: Int
                            while (input.read(buf).also { n = it } != -1) {
                                output.write(buf, 0, n)
                                read += n
                                if (total > 0) {
                                    // Multiplies before dividing so integer math keeps precision;
                                    // 3,500,000 of 7,000,000 bytes gives 50. A post happens only
                                    // when the percentage changes, so there are at most about 101
                                    // progress messages.
                                    val pct = ((read * 100) / total).toInt().coerceIn(0, 100)
                                    if (pct != lastPct) {
                                        lastPct = pct
                                        mainHandler.post {
                                            progress.isIndeterminate = false
                                            progress.progress = pct
                                            status.text = "Descargando… $pct%"
                                        }
                                    }
                                }
                            }
                            output.flush()
                        }
                    }

                    // A file under 100,000 bytes counts as a failed download and is routed to the
                    // error handler.
                    if (!outFile.exists() || outFile.length() < 100_000) {
                        throw Exception("APK incompleto (${outFile.length()} bytes)")
                    }

                    mainHandler.post {
                        progress.isIndeterminate = false
                        progress.progress = 100
                        status.text = "Descarga lista. Abriendo instalador…"
                        // The flag is cleared and the buttons are re-enabled before the installer
                        // opens, so the user can retry or exit if installation is abandoned.
                        downloading.set(false)
                        btnUpdate.isEnabled = true
                        btnExit.isEnabled = true
                        installApk(ctx, outFile)
                        status.text = "Confirma «Instalar» / «Actualizar» en el sistema. " +
                            "Luego vuelve a abrir Vantorix."
                    }
                }
            } catch (e: Exception) {
                // Resets the flag and buttons so the update button, relabelled for retry, can
                // start a fresh download.
                mainHandler.post {
                    downloading.set(false)
                    progress.isIndeterminate = false
                    btnUpdate.isEnabled = true
                    btnExit.isEnabled = true
                    status.visibility = View.VISIBLE
                    status.text =
                        "Error al descargar: ${e.message}\nRevisa tu conexión e intenta de nuevo."
                    btnUpdate.text = "Reintentar"
                }
            }
        }.start()
    }

    private fun installApk(ctx: Context, file: File) {
        try {
            // Exposes the cache file through a content URI whose authority is the package name
            // plus .fileprovider; getUriForFile throws if no matching provider covers the file,
            // and the catch turns that into a toast.
            val uri = FileProvider.getUriForFile(
                ctx,
                "${ctx.packageName}.fileprovider",
                file
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Grants read access explicitly to each activity that can handle the intent, in
            // addition to the intent flag.
            ctx.packageManager.queryIntentActivities(
                intent,
                android.content.pm.PackageManager.MATCH_DEFAULT_ONLY
            ).forEach { ri ->
                ctx.grantUriPermission(
                    ri.activityInfo.packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            ctx.startActivity(intent)
        } catch (e: Exception) {
            // A failure to resolve the URI or start the installer is shown as a toast rather than
            // propagated.
            Toast.makeText(ctx, "No se pudo abrir el instalador: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
