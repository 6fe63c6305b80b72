/*
 * Lists the bundled network models with the asset file, tensor names and shapes each needs, and
 * turns one into a game player. get_ai_player starts a Tensorflow_Interface for the model and
 * builds a search player when the network has several outputs, else a policy player.
 */
package gosu.ai;

import android.content.Context;

import gosu.ai.helper.Tensorflow_Interface;
import gosu.go.Board_Size;

public enum NN_Model {

    /**
     * Has a single 361-value output, so get_ai_player builds an AI_Policy for it.
     */
    NN_19_5k("policy_96_weights_00041.pb",true,19,"conv2d_1_input",new int[]{361},new String[]{"activation_1/Softmax"},false,8);

    private final int setting;
    private final boolean has_tenuki;
    public final String model_file;
    public final int input_side;
    public final boolean use_48_features;
    public final int input_size;
    public final int input_depth;
    public final String input_name;
    public final int[] output_sizes;
    public final String[] output_names;

    NN_Model(String model_file, boolean use_48_features, int input_side, String input_name,int[] output_sizes,String[] output_names,boolean has_tenuki,int setting){
        this.model_file = model_file;
        this.setting = setting;
        this.has_tenuki = has_tenuki;
        this.input_side = input_side;
        this.input_name = input_name;
        this.output_sizes = output_sizes;
        this.output_names = output_names;
        this.use_48_features = use_48_features;
        if (use_48_features) {
            input_depth = 48;
        }else{
            input_depth = 12;
        }
        // Side 19 with 48 planes gives 19*19*48 = 17328 floats, the length of
        // Tensorflow_Interface's flat input buffer.
        input_size = input_side*input_side*input_depth;
    }

    public boolean has_tenuki() {
        return has_tenuki;
    }

    public AI get_ai_player(Context context) {
        Tensorflow_Interface tf = new Tensorflow_Interface(context,this);
        AI ai;
        if (output_sizes.length > 1) {
            ai = new AI_MCTS(tf, Board_Size.init_side(input_side),setting);
        } else {
            ai = new AI_Policy(tf,Board_Size.init_side(input_side),setting);
        }
        return ai;
    }
}
