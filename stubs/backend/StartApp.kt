// The start command (README): runs the app in Robolectric, its host on this machine, against the
// backend stand-in, and saves what the launcher screen shows as target/start-login.png.
// Not part of the default test run: `mvn -B test -Dtest=StartApp`.
package com.example.gradinmapp.backend

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.Button
import com.example.gradinmapp.ApiClient
import com.example.gradinmapp.R
import com.example.gradinmapp.launchApp
import com.example.gradinmapp.waitFor
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val backend = StubBackend()
        ApiClient.baseUrl = backend.start()
        try {
            val activity = launchApp().get()
            waitFor { activity.findViewById<Button>(R.id.btnLogin).isEnabled }
            val root = activity.window.decorView
            val w = root.resources.displayMetrics.widthPixels
            val h = root.resources.displayMetrics.heightPixels
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, w, h)
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/start-login.png")
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Login screen saved to ${out.path}; backend stand-in at ${ApiClient.baseUrl}")
        } finally {
            backend.stop()
        }
    }
}
