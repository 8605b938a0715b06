package com.example.gradinmapp

/** Versión publicada por el servidor (GET /api/mobile/version). */
data class VersionInfo(
    val canal: String,
    val minVersionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val forceUpdate: Boolean,
    val notes: String
)
