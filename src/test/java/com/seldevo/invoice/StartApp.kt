package com.seldevo.invoice

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.seldevo.invoice.ui.splash.SplashActivity
import com.seldevo.invoice.ui.splash.guide.GuideActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The README's start command: starts the app as Android would, from the launcher activity, follows
 * each activity it starts, prints its name and writes a PNG of its screen under target/screens.
 * On the guide it presses Next, page by page, as a person does on a first open.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val dir = File("target/screens").apply { deleteRecursively(); mkdirs() }
        var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        var step = 0
        while (intent != null && step < 8) {
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            println("Reached ${cls.simpleName}")
            draw(activity, File(dir, "${++step}-${cls.simpleName}.png"))
            intent = shadowOf(activity).nextStartedActivity
            while (intent == null && activity is GuideActivity) {
                activity.findViewById<View>(R.id.mTvNext).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                intent = shadowOf(activity).nextStartedActivity
                if (intent == null) draw(activity, File(dir, "${++step}-${cls.simpleName}.png"))
            }
        }
    }

    private fun draw(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
