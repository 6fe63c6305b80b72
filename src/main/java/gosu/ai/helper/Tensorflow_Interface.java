/*
 * Runs a network model on a board position. Features from MoveCheck are copied into a flat float
 * buffer and fed to TensorFlow, and the named outputs are read back into a fresh NN_Prediction.
 * The model graph loads on a background thread, and the latch makes each prediction wait until
 * that load finishes.
 */
package gosu.ai.helper;

import android.content.Context;

import gosu.ai.NN_Model;
import gosu.go.MoveCheck;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class Tensorflow_Interface {

    public final NN_Model ai_model;
    private final boolean is_48_nn;

    private final String input_name;
    private final int input_side;
    private final int input_depth;
    private final float[] input_data;
    private final long[] input_dimension;
    private final int[] output_sizes;
    private final String[] output_names;

    private TensorFlowInferenceInterface tf;
    /**
     * Counted down once by the loader thread; run_prediction awaits it before using tf.
     */
    private final CountDownLatch interface_ready = new CountDownLatch(1);

    public Tensorflow_Interface(Context context, NN_Model model){
        this.ai_model = model;

        this.is_48_nn = model.use_48_features;
        this.input_name = model.input_name;

        this.input_side = model.input_side;
        this.input_depth = model.input_depth;
        this.input_data = new float[model.input_size];
        // A batch of one with planes first: shape 1 x depth x side x side.
        this.input_dimension = new long[]{1,input_depth,input_side,input_side};

        this.output_sizes = model.output_sizes;
        this.output_names = model.output_names;

        Thread thread = new Thread(){
            @Override
            public void run() {
                tf = new TensorFlowInferenceInterface(context.getAssets(),model.model_file);
                interface_ready.countDown();
            }
        };
        thread.start();
    }

    /**
     * Synchronized because input_data is one shared buffer reused by every call.
     */
    public synchronized NN_Prediction run_prediction(MoveCheck position, List<Short> history, List<Short> illegal) {
        byte[][] board;
        if (is_48_nn) {
            board = position.getAiFeatures48(history, illegal);
        } else {
            board = position.getAiFeatures12(history, illegal);
        }

        for (int x = 0; x < input_side; x++) {
            for (int y = 0; y < input_side; y++) {
                for (int d = 0; d < input_depth; d++) {
                    // Feature rows are indexed by point x+side*y, with plane d in the second
                    // index, while the buffer keeps each plane's whole board together. On 19x19,
                    // point (2,1) plane 3 goes to 2+19+3*361 = 1104.
                    input_data[x+y*input_side+d*input_side*input_side] = board[x + input_side * y][d];
                }
            }
        }
        NN_Prediction outputs = new NN_Prediction(output_sizes);
        try {
            interface_ready.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        run_tf(tf, input_dimension, input_data, input_name, outputs, output_names);

        return outputs;
    }

    /**
     * Static and synchronized on the class, so runs from every interface instance are serialised
     * against each other.
     */
    private static synchronized void run_tf(TensorFlowInferenceInterface tf, long[] inputDimensions, float[] input_data, String input_node, NN_Prediction outputs, String[] output_nodes) {
        tf.feed(input_node,input_data,inputDimensions);
        tf.run(output_nodes);
        for (int x = 0; x < output_nodes.length; x ++) {
            tf.fetch(output_nodes[x], outputs.predictions.get(x));
        }
    }
}
