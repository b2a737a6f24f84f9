package unnamed

import android.app.Application
import android.view.Gravity
import android.widget.Toast

/**
 * Where ToastUtil shows its toasts: the application they show in and their gravity.
 */
object DisplayConfig {
    lateinit var application: Application
        private set
    var toastGravity: Int = Gravity.BOTTOM
        private set

    fun init(app: Application) {
        application = app
    }

    fun setGravity(gravity: Int) {
        toastGravity = gravity
    }
}

object ToastUtil {
    fun show(text: String) {
        val toast = Toast.makeText(DisplayConfig.application, text, Toast.LENGTH_SHORT)
        toast.setGravity(DisplayConfig.toastGravity, 0, 0)
        toast.show()
    }
}
