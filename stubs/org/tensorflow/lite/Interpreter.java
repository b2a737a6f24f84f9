// Stand-in for TensorFlow Lite's Interpreter (org.tensorflow:tensorflow-lite): it is served, but its
// native library is built for Android and can't load here. Instead of running the model, this one
// estimates SpO2 from the window with the ratio of ratios, with only the members the app calls.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter {

    /** The model is not read. */
    public Interpreter(ByteBuffer byteBuffer) {
    }

    /**
     * input is float[1][n] of interleaved (red, blue, green) samples in 0..1; output is float[1][1].
     * Per channel DC is the mean and AC is max - min; R = (AC/DC of red) / (AC/DC of blue) and
     * SpO2 = 110 - 25 * R is written to output[0][0].
     */
    public void run(Object input, Object output) {
        // TensorFlow Lite runs the model and also takes ByteBuffers. This accepts only float
        // arrays and throws ClassCastException otherwise.
        float[] samples = ((float[][]) input)[0];
        double ratio = acOverDc(samples, 0) / acOverDc(samples, 1);
        ((float[][]) output)[0][0] = (float) (110 - 25 * ratio);
    }

    private static double acOverDc(float[] samples, int channel) {
        double sum = 0;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        int count = 0;
        for (int i = channel; i < samples.length; i += 3) {
            sum += samples[i];
            min = Math.min(min, samples[i]);
            max = Math.max(max, samples[i]);
            count++;
        }
        return (max - min) / (sum / count);
    }
}
