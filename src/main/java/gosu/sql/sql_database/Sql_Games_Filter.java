package gosu.sql.sql_database;

/**
 * What the games filter dialog sets: two player slots, the colour assignment of those players and
 * the komi and year ranges. A new filter lets every game through.
 */
public class Sql_Games_Filter {
    // Player ids of slot 1 and 2, "" for none
    private String player_one = "";
    private String player_two = "";
    /**
     * 0: either player may play either colour, 1: slot 1 played Black and slot 2 White, 2: the
     * reverse.
     */
    private byte player_colour = 0;
    private int komi_min = Integer.MIN_VALUE;
    private int komi_max = Integer.MAX_VALUE;
    private int year_min = Integer.MIN_VALUE;
    private int year_max = Integer.MAX_VALUE;

    /**
     * Puts a player id into slot 1 or 2; "" clears the slot.
     */
    public void set_player(String id, int slot) {
        if (slot == 1) {
            player_one = id;
        } else {
            player_two = id;
        }
    }

    /**
     * The player id of the other slot, "" for none.
     */
    public String get_opponent_id(int slot) {
        return slot == 1 ? player_two : player_one;
    }

    public void set_komi_min(int value) {
        komi_min = value;
    }

    public void set_komi_max(int value) {
        komi_max = value;
    }

    public void set_year_min(int value) {
        year_min = value;
    }

    public void set_year_max(int value) {
        year_max = value;
    }

    /**
     * Steps the colour assignment 0, 1, 2, 0, ... and returns the new value.
     */
    public byte next_player_colour() {
        player_colour = (byte) ((player_colour + 1) % 3);
        return player_colour;
    }

    public Games_Filter_Data get_games_filter_data() {
        return new Games_Filter_Data(player_one, player_two, player_colour, komi_min, komi_max, year_min, year_max);
    }

    /**
     * Immutable copy of the filter's values; the ranges are inclusive.
     */
    public static class Games_Filter_Data {
        final String player_one;
        final String player_two;
        final byte player_colour;
        final int komi_min;
        final int komi_max;
        final int year_min;
        final int year_max;

        Games_Filter_Data(String player_one, String player_two, byte player_colour,
                          int komi_min, int komi_max, int year_min, int year_max) {
            this.player_one = player_one;
            this.player_two = player_two;
            this.player_colour = player_colour;
            this.komi_min = komi_min;
            this.komi_max = komi_max;
            this.year_min = year_min;
            this.year_max = year_max;
        }
    }
}
