package unnamed

import android.util.Log

class AppLogger private constructor() {
    fun log(text: String) {
        Log.d(TAG, text)
    }

    companion object {
        private const val TAG = "HealthyMeasure"
        private val shared = AppLogger()

        @JvmStatic
        fun getInstance(): AppLogger = shared
    }
}
