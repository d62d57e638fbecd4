/*
 * Runs the app as the launcher would and saves a picture of its first screen. It starts the
 * speakers server and binds the playback service, then builds MainActivity and waits, bounded by
 * 8000, until the ss list has at least one row. After that it lays out the whole window at the
 * configured screen size, draws it into a bitmap and writes target/main-screen.png.
 */
package com.cyredex.naspeakers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyredex.naspeakers.ui.activities.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here: the speakers server, then MainActivity as the
 * launcher starts it, and a picture of the screen in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class Start {
    @Test
    fun start() {
        Host.startServer()
        Host.bindPlaybackService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.settle(8000) {
            (activity.findViewById<RecyclerView>(R.id.recycler_view_ss)?.adapter?.itemCount ?: 0) > 0
        }
        Host.settle(500)
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // The qualifiers give 411 by 891 dp at xhdpi, which has a density of 2, so the window is
        // measured exactly at 822 by 1782 pixels. The NATIVE graphics mode lets the draw produce
        // real pixels.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/main-screen.png")
    }
}
