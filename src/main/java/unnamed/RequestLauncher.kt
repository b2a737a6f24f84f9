package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RequestLauncher {
    /**
     * Runs extract off the main thread; consume gets its result on the main thread, onError any
     * failure, and onComplete runs last either way.
     */
    fun <T> launchRequest(
        extract: suspend () -> T,
        consume: (T) -> Unit,
        onError: (Throwable) -> Unit,
        onComplete: () -> Unit
    ) {
        MainScope().launch {
            try {
                consume(withContext(Dispatchers.IO) { extract() })
            } catch (e: Exception) {
                onError(e)
            } finally {
                onComplete()
            }
        }
    }
}
