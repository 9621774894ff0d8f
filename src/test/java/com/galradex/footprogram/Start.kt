package com.galradex.footprogram

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's driver (start.sh), not a test: Robolectric is the host. It starts the
 * launcher activity and the one it opens, lets the listing load from -Dfootprogram.url, expands
 * the first day, prints the texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val main = TestApp.start()
        TestApp.rows(main)[0].performClick()
        TestApp.waitUntil { TestApp.rows(main).size > 1 }
        val decorView = main.window.decorView
        TestApp.texts(decorView).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
        decorView.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/screen.png")
    }
}
