package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

/**
 * Stand-in for TensorFlow's TensorFlowInferenceInterface of org.tensorflow:tensorflow-android.
 * That package only runs on a device (its native libraries are Android's), and the trained model
 * policy_96_weights_00041.pb cannot be had, so this class loads no model. Every fetched output is
 * computed from the fed input alone: a softmax over the board points of four times the sum of
 * each point's input planes, the input laid out as dims {1, depth, side, side}. Values past the
 * points (a pass) get the weight of a point whose planes sum to zero.
 */
public class TensorFlowInferenceInterface {
    private float[] input;
    private int points;
    private double[] weights;

    /**
     * The model file is not read.
     */
    public TensorFlowInferenceInterface(AssetManager assets, String model_file) {
    }

    /**
     * Keeps a copy of values; dims is {1, depth, side, side}.
     */
    public void feed(String name, float[] values, long... dims) {
        input = values.clone();
        points = (int) (dims[2] * dims[3]);
    }

    /**
     * Works out the weight of each point: e to the power of four times its plane sum.
     */
    public void run(String[] outputs) {
        weights = new double[points];
        for (int x = 0; x < input.length; x++) {
            weights[x % points] += input[x];
        }
        for (int x = 0; x < points; x++) {
            weights[x] = Math.exp(4 * weights[x]);
        }
    }

    /**
     * Fills out with the weights, normalised to sum to 1.
     */
    public void fetch(String name, float[] out) {
        double sum = 0;
        for (int x = 0; x < out.length; x++) {
            sum += x < points ? weights[x] : 1;
        }
        for (int x = 0; x < out.length; x++) {
            out[x] = (float) ((x < points ? weights[x] : 1) / sum);
        }
    }
}
