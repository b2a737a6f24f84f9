package unnamed

/**
 * Colour averages over NV21 camera preview frames.
 */
object OxygenSignalAnalyzer {

    /**
     * The average of one channel (MeasureFragment's RED = 1, GREEN = 2, BLUE = 3) over all pixels,
     * 0..255. Each pixel is decoded from YUV to RGB with the usual integer NV21 formulas.
     */
    fun channelAverage(frame: ByteArray, height: Int, width: Int, channel: Int): Int {
        val frameSize = width * height
        var sum = 0L
        var yp = 0
        for (j in 0 until height) {
            // Each V,U pair covers 2×2 pixels.
            var uvp = frameSize + (j shr 1) * width
            var u = 0
            var v = 0
            for (i in 0 until width) {
                val y = maxOf((frame[yp].toInt() and 0xff) - 16, 0)
                if (i and 1 == 0) {
                    v = (frame[uvp++].toInt() and 0xff) - 128
                    u = (frame[uvp++].toInt() and 0xff) - 128
                }
                val y1192 = 1192 * y
                val value = when (channel) {
                    MeasureFragment.RED -> y1192 + 1634 * v
                    MeasureFragment.GREEN -> y1192 - 833 * v - 400 * u
                    else -> y1192 + 2066 * u
                }
                // Clamped to 0..262143 (18 bits), then scaled down to 0..255.
                sum += value.coerceIn(0, 262143) shr 10
                yp++
            }
        }
        return (sum / frameSize).toInt()
    }
}
