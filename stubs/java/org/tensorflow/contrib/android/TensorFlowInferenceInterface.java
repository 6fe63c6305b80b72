package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

/**
 * Stand-in for TensorFlow's TensorFlowInferenceInterface of org.tensorflow:tensorflow-android.
 * That package only runs on a device (its native libraries are Android's), and the trained model
 * policy_96_weights_00041.pb cannot be had, so this class loads no model. Every fetched output is
 * computed from the fed input alone, laid out as dims {1, depth, side, side}: a softmax over the
 * board points of four times the sum of each point's input planes and of the stones (planes 0
 * and 1) on the eight points around it, so a move near stones weighs more than one in open
 * space. A point whose plane 46 (a legal move that fills no own eye) is unset, and every value
 * past the points (a pass), gets the weight of a plane sum of zero.
 */
public class TensorFlowInferenceInterface {
    private float[] input;
    private int points;
    private int side;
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
        side = (int) dims[3];
        points = (int) (dims[2] * dims[3]);
    }

    /**
     * Works out the weight of each point: e to the power of four times its plane sum and the
     * stones around it, or 1 where it is no legal move.
     */
    public void run(String[] outputs) {
        weights = new double[points];
        for (int x = 0; x < input.length; x++) {
            weights[x % points] += input[x];
        }
        for (int x = 0; x < points; x++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    int column = x % side + dx, row = x / side + dy;
                    if ((dx != 0 || dy != 0) && column >= 0 && column < side && row >= 0 && row < side) {
                        int near = column + row * side;
                        weights[x] += input[near] + input[points + near];
                    }
                }
            }
            weights[x] = input[46 * points + x] == 0 ? 1 : Math.exp(4 * weights[x]);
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
