package gosu.sql.sql_database;

// skeleton, to be completed
public class Sql_Games_Filter {
    public void set_player(String id, int slot) {}
    public String get_opponent_id(int slot) { return ""; }
    public void set_komi_min(int value) {}
    public void set_komi_max(int value) {}
    public void set_year_min(int value) {}
    public void set_year_max(int value) {}
    public byte next_player_colour() { return 0; }
    public Games_Filter_Data get_games_filter_data() { return new Games_Filter_Data(); }

    public static class Games_Filter_Data {
    }
}
