package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

// skeleton, to be completed
public class TensorFlowInferenceInterface {
    public TensorFlowInferenceInterface(AssetManager assets, String model_file) {
    }

    public void feed(String name, float[] values, long... dims) {
    }

    public void run(String[] outputs) {
    }

    public void fetch(String name, float[] out) {
    }
}
