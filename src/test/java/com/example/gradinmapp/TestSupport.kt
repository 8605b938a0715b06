package com.example.gradinmapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.example.gradinmapp.backend.StubBackend
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until [cond] holds: the screens' work runs on IO threads and comes back to it. */
fun waitFor(timeoutMs: Long = 20_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Opens the activity that [intent] names, as Android would. */
fun open(intent: Intent): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(info.name) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup()
}

/** Opens the app as the launcher does: the manifest's MAIN/LAUNCHER intent. */
fun launchApp(): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
}

/** Opens the screen that [from] started last (its intent, with the caller's extras). */
fun openNext(from: Activity): ActivityController<Activity> = open(shadowOf(from).nextStartedActivity!!)

/** A test against the backend stand-in, with ApiClient pointed at it. */
abstract class BackendTest {
    protected val backend = StubBackend()

    @Before fun startBackend() { ApiClient.baseUrl = backend.start() }

    @After fun stopBackend() { backend.stop() }

    /** Signs in through the login screen as a person would; returns the login activity once it has moved on. */
    protected fun signIn(email: String, password: String): Activity {
        val login = launchApp().get()
        waitFor { login.findViewById<Button>(R.id.btnLogin).isEnabled }
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        waitFor { login.isFinishing }
        return login
    }
}
