package unnamed

import android.app.Application
import android.content.Context

/**
 * Holds the application context for the helpers that need one.
 */
object AppContextHolder {
    lateinit var context: Context
        private set

    fun init(app: Application) {
        context = app
    }
}
