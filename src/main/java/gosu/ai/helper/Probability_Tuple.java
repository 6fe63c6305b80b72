/*
 * Pairs a board location with a network probability; sorting a list of them puts the most likely
 * moves first.
 */
package gosu.ai.helper;

import android.support.annotation.NonNull;

public class Probability_Tuple implements Comparable<Probability_Tuple> {

    public final short location;
    public double percentage;

    public Probability_Tuple(short location, double percentage) {
        this.location = location;
        this.percentage = percentage;
    }


    // Sorts by descending percentage
    @Override
    public int compareTo(@NonNull Probability_Tuple other) {
        // Equal percentages compare as 0.
        return this.percentage < other.percentage ? 1 : this.percentage > other.percentage ? -1 : 0;
    }
}
