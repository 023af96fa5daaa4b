package br.com.brisatia.ubookapp

import android.app.Activity
import backend.BackendServer
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * "Starts the app" inside Robolectric, with the backend stand-in on a free loopback port: resolves the launcher activity from the manifest, launches it,
 * prints the view tree and writes PNG screenshots (whole window + the Compose part) to target/run-app/.
 * Not a test (its name does not match surefire's patterns); the README gives the command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class RunApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val backend = BackendServer.start()
        System.setProperty("brisatia.server.url", backend.url)
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.packageName)
        val out = File(System.getProperty("runApp.out", "target/run-app")).apply { mkdirs() }
        ActivityScenario.launch<Activity>(launch).use { scenario ->
            compose.waitForIdle()
            scenario.onActivity { activity ->
                println("launched ${activity.javaClass.name}")
                val root = activity.window.decorView
                dump(root, 0)
                val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bmp))
                File(out, "window.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            val img = compose.onRoot().captureToImage().asAndroidBitmap()
            File(out, "compose.png").outputStream().use { img.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshots in ${out.absolutePath}")
        }
        backend.stop()
    }

    private fun dump(v: View, depth: Int) {
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") + " ${v.width}x${v.height}" +
            ((v as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
