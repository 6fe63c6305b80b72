/*
 * Pairs a tensor name with its size as two fixed values.
 */
package gosu.ai.helper;

public class Tensor_Setting {

    public final String name;
    public final int tensor_size;

    public Tensor_Setting(String name, int tensor_size) {
        this.name = name;
        this.tensor_size = tensor_size;
    }
}
