package unnamed

import android.content.res.AssetManager
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.tensorflow.lite.Interpreter

/**
 * Runs the TensorFlow Lite model on one window of samples and returns its single output.
 */
class Classifier(private val interpreter: Interpreter) {

    fun classify(input: FloatArray): Float {
        val output = arrayOf(FloatArray(1))
        interpreter.run(arrayOf(input), output)
        return output[0][0]
    }
}

object ClassifierFactory {

    /**
     * Reads the model file from the assets into a direct buffer and builds the interpreter on it.
     */
    fun create(assets: AssetManager?, modelName: String): Classifier {
        val bytes = assets!!.open(modelName).use { it.readBytes() }
        val model = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
        model.put(bytes)
        model.rewind()
        return Classifier(Interpreter(model))
    }
}
