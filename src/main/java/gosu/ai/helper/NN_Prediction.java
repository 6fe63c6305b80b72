/*
 * Holds one float buffer per network output, sized from the model, for the interface to fill.
 */
package gosu.ai.helper;

import java.util.ArrayList;
import java.util.List;

public class NN_Prediction {

    public final List<float[]> predictions;

    NN_Prediction(int[] output_sizes){
        predictions = new ArrayList<>();
        for (int size : output_sizes) {
            predictions.add(new float[size]);
        }
    }
}
