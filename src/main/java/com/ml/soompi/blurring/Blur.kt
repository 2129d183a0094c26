package com.ml.soompi.blurring

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Blurs the area (x, y, width, height) of a bitmap: the area is cut out (kept inside the bitmap),
 * scaled down by [scale] and box blurred with [radius] pixels. The result is cached in the cache
 * directory under [cacheKey], so the same key gives the stored bitmap.
 */
class Blur(
    private val bitmap: Bitmap,
    private val width: Int,
    private val height: Int,
    private val x: Int,
    private val y: Int,
    private val radius: Int,
    private val scale: Float,
    private val cacheKey: String,
    private val context: Context
) {

    fun blurBitmap(): Single<Bitmap> = Single.fromCallable {
        // The key alone names the file, so other areas or settings need other keys, or the stored
        // result comes back. A file that fails to decode gives null and is blurred and written
        // again.
        val file = File(context.cacheDir, "blur-$cacheKey.png")
        (if (file.exists()) file.inputStream().use { BitmapFactory.decodeStream(it) } else null) ?: blur().also { blurred ->
            file.outputStream().use { blurred.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }.subscribeOn(Schedulers.computation())

    private fun blur(): Bitmap {
        // Clamping keeps createBitmap in bounds: the corner stays inside, and the size is at least
        // 1 and at most what remains. For example, x = 90 on a 100-wide bitmap leaves at most 10
        // columns.
        val left = x.coerceIn(0, bitmap.width - 1)
        val top = y.coerceIn(0, bitmap.height - 1)
        val area = Bitmap.createBitmap(
            bitmap, left, top,
            width.coerceIn(1, bitmap.width - left), height.coerceIn(1, bitmap.height - top)
        )
        // Dividing by scale shrinks the area (200x100 with scale 4 gives 50x25), never below 1
        // pixel.
        val small = Bitmap.createScaledBitmap(
            area, max(1, (area.width / scale).roundToInt()), max(1, (area.height / scale).roundToInt()), true
        )
        val w = small.width
        val h = small.height
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        // The first pass blurs rows (pixels 1 apart, rows w apart) and the second blurs columns
        // (pixels w apart, columns 1 apart). Together they give a 2-D box blur.
        val blurred = pixels.boxBlur(w, h, w, 1).boxBlur(h, w, 1, w)
        return Bitmap.createBitmap(blurred, w, h, Bitmap.Config.ARGB_8888)
    }

    /**
     * Averages each pixel with its neighbours within [radius] along one direction: [lines] lines
     * of [length] pixels, [step] apart inside a line and [lineStep] apart between lines.
     */
    private fun IntArray.boxBlur(length: Int, lines: Int, lineStep: Int, step: Int): IntArray {
        val out = IntArray(size)
        for (line in 0 until lines) {
            for (i in 0 until length) {
                // Near an edge only the pixels inside the line are averaged. For example, radius 2
                // at i = 0 averages 3 pixels.
                val from = max(0, i - radius)
                val to = min(length - 1, i + radius)
                var a = 0
                var r = 0
                var g = 0
                var b = 0
                for (k in from..to) {
                    val p = this[line * lineStep + k * step]
                    // ushr keeps alpha unsigned, since shr would carry the sign bit into the sum.
                    a += p ushr 24
                    r += p shr 16 and 0xff
                    g += p shr 8 and 0xff
                    b += p and 0xff
                }
                val n = to - from + 1
                out[line * lineStep + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
            }
        }
        return out
    }
}
