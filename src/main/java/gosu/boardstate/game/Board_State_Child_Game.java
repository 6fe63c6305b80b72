/*
 * A 19×19 child position that carries statistics about the stored games that reach it: how many
 * games there are, how many Black won, and whether the searched player played one. The board state
 * itself is not held here. getBoardState loads it from the games database by id, using the filter
 * the child was found with. Children sort by game count, largest first.
 */
package gosu.boardstate.game;

import android.support.annotation.NonNull;

import gosu.boardstate.Board_State;
import gosu.boardstate.Board_State_Child;
import gosu.boardstate.PlaySettings;
import gosu.go.Board_Size;
import gosu.go.MoveCheck;
import gosu.sql.sql_database.Sql_Games;
import gosu.sql.sql_database.Sql_Games_Filter;

public class Board_State_Child_Game extends Board_State_Child implements Comparable<Board_State_Child_Game> {
	public final Sql_Games db;
	private final int id;
	private final Sql_Games_Filter.Games_Filter_Data filter;
	private final int blackWins;
	private final int gameAmount;
	private final boolean playedByPlayer;
	
	public Board_State_Child_Game(int orientation_location, byte orientation, byte colour, Sql_Games db,
								  int gameAmount, int blackWins, boolean playedBySearchedPlayer, int id, Sql_Games_Filter.Games_Filter_Data filter) {
		super(Board_Size.SIZE_19_19, orientation_location, orientation, colour);
		
		this.db = db;
		this.id = id;
		this.filter = filter;
		this.blackWins = blackWins;
		this.gameAmount = gameAmount;
		this.playedByPlayer = playedBySearchedPlayer;
	}
	
	@Override
	public Board_State getBoardState(PlaySettings game_settings, MoveCheck board_position,
									 byte orientation, short location, Board_State parent, int move_id) {
		// Passes this child's id and its saved filter, so the next state is loaded under the same
		// filter as the current one.
		return db.getBoardState(game_settings, id, board_position, orientation, location, parent, filter, move_id);
	}
	
	
	@Override
	public int getGameAmount() {
		return gameAmount;
	}
	
	public int getBlackWinAmount() {
		return blackWins;
	}
	
	public boolean isPlayedBySearchedPlayer() {
		return playedByPlayer;
	}
	
	@Override
	public int compareTo(@NonNull Board_State_Child_Game anotherInstance) {
		// The reversed subtraction gives descending order: a child with 40 games sorts before one
		// with 12, because 12 - 40 < 0.
		return anotherInstance.gameAmount - this.gameAmount;
	}
}
