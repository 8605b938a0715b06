package com.example.gradinmapp

import android.app.Application

/** Prepara el almacenamiento de sesión antes de que abra cualquier pantalla. */
class GradinmApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SessionStore.init(this)
    }
}
