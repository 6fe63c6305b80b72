package gosu.go;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

// Board is based on byte array, and Locations are based on array index. Graphic implementations need to create their own
// conversion functions to Coordinates that are used for drawing.

@SuppressWarnings("unused")
public class MoveCheck {
    /**
     * Cell values of the 1D board array, indexed x + side * y.
     */
    public static final byte EMPTY  = 0x00;
    public static final byte BLACK  = 0x01;
    public static final byte WHITE  = 0x02;

    /**
     * The location of a pass.
     */
    private static final short PASS = 400;

    /**
     * A ladder read stops after this many turns of the fleeing side; the group then counts as
     * escaped.
     */
    private static final int LADDER_TURNS = 200;

    private final Board_Size board_size;
    private final int board_side;
    private final int board_size_1d;

    // The given position, where every playMove starts again
    private byte[] board;
    private byte colour;
    private short black_captures;
    private short white_captures;

    // What the last playMove left behind
    private byte[] new_board;
    private byte new_colour;
    private short new_black_captures;
    private short new_white_captures;
    private List<Short> illegal_moves = new ArrayList<>();

    // Turns of the fleeing side in the current ladder read
    private int ladder_turns;


    public MoveCheck(Board_Size size) {
        board_size = size;
        board_side = board_size.get_board_size();
        board_size_1d = board_size.get_total_board_size();
    }

    /**
     * colour is the colour of the last move, so the other colour plays next.
     */
    public MoveCheck(byte[] board, byte colour, Board_Size size, short black_captures, short white_captures) {
        this(size);
        this.board = board;
        this.colour = colour;
        this.black_captures = black_captures;
        this.white_captures = white_captures;
        new_board = board;
        new_colour = colour;
        new_black_captures = black_captures;
        new_white_captures = white_captures;
    }

    /**
     * An empty board without captures.
     */
    public MoveCheck(Board_Size size, byte colour) {
        this(size.get_empty_board(), colour, size, (short) 0, (short) 0);
    }

    /**
     * Plays the other colour at location on a copy of the given position. Returns true when the
     * move is refused: off the board, on a stone, or suicide. A pass (400) is always accepted.
     */
    public boolean playMove(short location) {
        new_board = board.clone();
        new_colour = getNextColour(colour);
        new_black_captures = black_captures;
        new_white_captures = white_captures;
        illegal_moves = new ArrayList<>();

        if (location == PASS) {
            return false;
        }
        if (location < 0 || location >= board_size_1d || board[location] != EMPTY) {
            return true;
        }

        new_board[location] = new_colour;
        HashSet<Short> captured = new HashSet<>(checkKillAGroup(new_board, location));
        for (short stone : captured) {
            new_board[stone] = EMPTY;
        }
        if (checkIsSuicide(new_board, location)) {
            return true;
        }

        if (new_colour == BLACK) {
            new_black_captures += captured.size();
        } else {
            new_white_captures += captured.size();
        }

        // Ko: one stone took one stone and could be taken back at once
        List<Short> group = mapGroup(new_board, location);
        if (captured.size() == 1 && group.size() == 1 && getGroupLiberty(new_board, group).size() == 1) {
            illegal_moves.addAll(captured);
        }
        return false;
    }

    public byte[] getNewBoardLayout() {
        return new_board;
    }

    /**
     * The colour that played last, which becomes the colour of the new state.
     */
    public byte getNextActivePlayer() {
        return new_colour;
    }

    public short get_black_capture_count() {
        return new_black_captures;
    }

    public short get_white_capture_count() {
        return new_white_captures;
    }

    /**
     * Points the next player may not play: the ko point, if any.
     */
    public List<Short> getIllegalMoves() {
        return illegal_moves;
    }

    public Board_Size get_board_size() {
        return board_size;
    }

    /**
     * The connected points of location's value, location included.
     */
    public List<Short> get_group(byte[] board, short location) {
        return mapGroup(board, location);
    }

    /**
     * BLACK or WHITE when only stones of that colour border the area, else EMPTY.
     */
    public byte get_area_owner(byte[] board, List<Short> area) {
        HashSet<Byte> border = new HashSet<>();
        for (short location : area) {
            for (short neighbor : getNeighborLocations(location)) {
                if (board[neighbor] != board[location]) {
                    border.add(board[neighbor]);
                }
            }
        }
        return border.size() == 1 ? border.iterator().next() : EMPTY;
    }


    /**
     * Anything that is not WHITE maps to WHITE, including EMPTY.
     */
    private byte getNextColour (byte current_colour){
        return (current_colour == WHITE) ? BLACK : WHITE;
    }

    /**
     * Returns the opposing stones next to location whose groups have no liberty. A group touching
     * location at two points is mapped twice, so the result can hold duplicates.
     */
    private List<Short> checkKillAGroup (byte[] bord, short location){
        // location must hold a stone; if it is EMPTY, killColour becomes WHITE.
        byte killColour = getNextColour(bord[location]);
        List<Short> checkStones = getStonesAround(bord, location, killColour);
        List<Short> deadStones = new ArrayList<>();
        for (short check_stone : checkStones){
            List<Short> checkGroup = mapGroup(bord, check_stone);
            if (!isGroupAlive(bord, checkGroup)){
                deadStones.addAll(checkGroup);
            }
        }
        return deadStones;
    }

    /**
     * The set merges liberties shared by several stones. The order of the returned list is
     * unspecified.
     */
    private List<Short> getGroupLiberty (byte[] bord, List<Short> group){
        HashSet<Short> liberty = new HashSet<>();
        for (short group_stone: group){
            for (short liberty_stone:  getStonesAround(bord, group_stone, EMPTY )){
                liberty.add(liberty_stone);
            }
        }
        return new ArrayList<>(liberty);
    }

    /**
     * Expects the stone already placed in bord. True when its whole group has no empty neighbour.
     */
    private boolean checkIsSuicide(byte[] bord, short stone){
        List<Short> stonelist = mapGroup(bord, stone);
        return !isGroupAlive(bord, stonelist);
    }


    /**
     * Neighbours are checked left, right, up, down, and off-board points are skipped. E.g. on
     * 19x19, (3,2) gives index 3 + 19*2 = 41.
     */
    private List<Short> getStonesAround (byte[] bord, short location, byte friendly_colour){
        List <Short> stonelist = new ArrayList<>();
        int x = board_size.calculate_x_location(location);
        int y = board_size.calculate_y_location(location);
        if (isSameColor(bord,x-1,y,friendly_colour)){
            stonelist.add( (short) (x - 1 + board_side * y));
        }
        if (isSameColor(bord,x+1,y,friendly_colour)){
            stonelist.add( (short) (x + 1 + board_side * y));
        }
        if (isSameColor(bord,x,y-1,friendly_colour)){
            stonelist.add( (short) (x + (y -1) * board_side));
        }
        if (isSameColor(bord,x,y+1,friendly_colour)){
            stonelist.add( (short) (x + (y +1) * board_side));
        }
        return stonelist;
    }




    /**
     * Collects the single remaining liberty of every enemy group touching group; playing there
     * captures that group. group must be non-empty, and its first entry must hold a stone. The
     * groups set keeps each enemy group from being mapped twice.
     */
    private HashSet<Short> getKillMoveSurroundingGroup (byte[] bord, List<Short> group){
        // get all stones arround groups
        // get group
        // search liberty
        // if single liberty add to cumulative list;
        byte enemy_colour = getNextColour(bord[group.get(0)]);
        HashSet<Short> surrounding_enemies = new HashSet<>();
        HashSet<Short> groups = new HashSet<>();
        HashSet<Short> kills = new HashSet<>();
        for (short stone : group){
            surrounding_enemies.addAll(getStonesAround(bord, stone, enemy_colour));
        }
        for (short enemy_stone : surrounding_enemies ){

            if (!groups.contains(enemy_stone)){
                List<Short> othergroup = mapGroup(bord, enemy_stone);
                groups.addAll(othergroup);
                List<Short> othergrouplib = getGroupLiberty(bord, othergroup);
                if (othergrouplib.size() == 1){
                    kills.add(othergrouplib.get(0));
                }
            }
        }
        return kills;
    }


    private List<Short> getNeighborLocations(short location) {
        List<Short> retval = new ArrayList<>();

        int x = board_size.calculate_x_location (location);
        int y = board_size.calculate_y_location (location);

        if (isOnBoard(x-1,y)){
            retval.add( (short) (x - 1 + board_side * y));
        }
        if (isOnBoard(x+1,y)){
            retval.add( (short) (x + 1 + board_side * y));
        }
        if (isOnBoard(x,y-1)){
            retval.add( (short) (x + (y -1) * board_side));
        }
        if (isOnBoard(x,y+1)){
            retval.add( (short) (x + (y +1) * board_side));
        }

        return retval;
    }

    private List<Short> getDiagonalLocations (short location) {
        List<Short> retval = new ArrayList<>();
        int x = board_size.calculate_x_location (location);
        int y = board_size.calculate_y_location (location);

        if (isOnBoard(x -1, y-1)){
            retval.add((short) (x - 1 + (y - 1) * board_side));
        }
        if (isOnBoard(x +1, y-1)){
            retval.add((short) (x + 1 + (y - 1) * board_side));
        }
        if (isOnBoard(x -1, y+1)){
            retval.add((short) (x - 1 + (y + 1) * board_side));
        }
        if ( isOnBoard(x +1, y+1)){
            retval.add((short) (x + 1 + (y + 1) * board_side));
        }

        return retval;
    }


    private boolean isSameColor(byte[] bord, int x, int y, byte friendly_colour) {
        return (x >= 0 && y >= 0 && x < board_side && y< board_side && (bord[board_side *y + x] == friendly_colour));
    }

    // Flood fill: collects all connected stones of the same colour as the start location
    private List<Short> mapGroup(byte[] bord, short location) {
        byte group_colour = bord[location];
        int count = 0;
        List<Short> retval = new ArrayList<>();
        retval.add(location);

        // Breadth-first flood fill using retval as the queue. contains() is linear, so large
        // groups cost quadratic time.
        while (count < (retval.size())){
            short active_location = retval.get(count);
            List<Short> FriendlyStonesAround = getStonesAround (bord, active_location, group_colour);
            for (short friendly_stone: FriendlyStonesAround){
                if (!retval.contains(friendly_stone)){
                    retval.add(friendly_stone);
                }
            }

            count ++;

        }
        return retval;
    }


/**
 * A group is alive as soon as any stone has an empty orthogonal neighbour.
 */
private boolean isGroupAlive(byte[] bord, List<Short> group) {
    boolean alive = false;
    for (Short location : group) {
        if (hasLiberty(bord, location)) {
            alive = true;
            break;
        }
    }
    return alive;
}

    private boolean hasLiberty(byte[] bord, short location) {

        int x = board_size.calculate_x_location(location);
        int y = board_size.calculate_y_location(location);


        return isLiberty (bord,x-1, y)|| isLiberty (bord,x+1, y) || isLiberty (bord,x, y-1) || isLiberty (bord,x, y+1);
    }

    private boolean isLiberty (byte[] bord, int x, int y){
        return (x >= 0 && y >= 0 && x < board_side  && y< board_side && (bord[board_side * y + x] == EMPTY));
    }


    /**
     * True when location is empty, all its orthogonal neighbours are friendly, and its diagonals
     * pass the limit below. An empty diagonal counts as friendly if it is itself a true eye or is
     * already in visited. Marking before recursing stops two adjacent empty points from recursing
     * into each other forever.
     */
    private boolean isTrueEye(byte[] bord, short location, byte friendly_colour, HashSet<Short> visited) {
        if (bord[location] == EMPTY) {
            visited.add(location);

            List<Short> neigbor_locations = getNeighborLocations(location);

            for (short neighbor : neigbor_locations ) {
                if (bord[neighbor] != friendly_colour) return false;  // If there is a neighbor that is not the same color, it can't be an eye.
            }
            int wrong_diagonal_count = 0;
            int max_allowed_wrong_diagonals = (neigbor_locations.size() == 4) ? 1 : 0; // allow 1 non-friendly diagonal away from the edge, none on the edge.
            List<Short> diagonals = getDiagonalLocations(location);

            for (short diagonal_neighbor : diagonals) {
                byte neighbor_color = bord[diagonal_neighbor];
                if (neighbor_color != friendly_colour) {
                    if (neighbor_color == EMPTY) {
                        if (!visited.contains(diagonal_neighbor) && !isTrueEye(bord, diagonal_neighbor, friendly_colour, visited)) { // You are allowed to have 1 diagonal that is not friendly when it is a hidden eye. Hidden eye MUST have a true eye.
                            wrong_diagonal_count++;
                        }
                    } else wrong_diagonal_count++;
                }
                if (wrong_diagonal_count > max_allowed_wrong_diagonals) return false;
            }
            return true;
        }
        return false;
    }

    private boolean isOnBoard(int x, int y) {
        return (x >= 0 && y >= 0 && x < board_side  && y< board_side);
    }


    /**
     * The 48 input planes of the policy network per point, from the view of the player to move.
     * history holds the played locations, newest first; a point in illegal counts as not legal.
     * 0 own stones, 1 opponent stones, 2 empty, 3 ones, 4-11 turns since played, 12-19 liberties,
     * 20-27 stones a move captures, 28-35 own stones a move leaves in atari, 36-43 liberties after
     * a move, 44 ladder capture, 45 ladder escape, 46 legal and not filling an own true eye,
     * 47 zeros. A count plane n holds 1 for n (1..8, the last for 8 or more).
     */
    public byte[][] getAiFeatures48(List<Short> history, List<Short> illegal) {
        byte[][] features = new byte[board_size_1d][48];
        setStoneFeatures(features, history);
        byte player = getNextColour(colour);

        // Liberties of every group, and the own groups in atari (one stone each) with the moves
        // that may save them
        List<Short> atari_stones = new ArrayList<>();
        List<HashSet<Short>> atari_escapes = new ArrayList<>();
        HashSet<Short> seen = new HashSet<>();
        for (short location = 0; location < board_size_1d; location++) {
            if (board[location] != EMPTY && !seen.contains(location)) {
                List<Short> group = mapGroup(board, location);
                seen.addAll(group);
                List<Short> liberties = getGroupLiberty(board, group);
                for (short stone : group) {
                    features[stone][12 + countPlane(liberties.size())] = 1;
                }
                if (board[location] == player && liberties.size() == 1) {
                    HashSet<Short> escapes = getKillMoveSurroundingGroup(board, group);
                    escapes.addAll(liberties);
                    atari_stones.add(location);
                    atari_escapes.add(escapes);
                }
            }
        }

        for (short location = 0; location < board_size_1d; location++) {
            if (illegal.contains(location)) {
                continue;
            }
            byte[] after = placeStone(board, location, player);
            if (after == null) {
                continue;
            }
            byte[] planes = features[location];

            int captured = 0;
            for (int point = 0; point < board_size_1d; point++) {
                if (point != location && after[point] != board[point]) {
                    captured++;
                }
            }
            if (captured > 0) {
                planes[20 + countPlane(captured)] = 1;
            }

            List<Short> group = mapGroup(after, location);
            int liberties = getGroupLiberty(after, group).size();
            if (liberties == 1) {
                planes[28 + countPlane(group.size())] = 1;
            }
            planes[36 + countPlane(liberties)] = 1;

            ladder_turns = 0;
            if (isLadderCapture(after, location)) {
                planes[44] = 1;
            }
            for (int x = 0; x < atari_stones.size(); x++) {
                ladder_turns = 0;
                if (atari_escapes.get(x).contains(location) && !isCaughtInLadder(after, atari_stones.get(x))) {
                    planes[45] = 1;
                }
            }

            if (!isTrueEye(board, location, player, new HashSet<>())) {
                planes[46] = 1;
            }
        }
        return features;
    }

    /**
     * The first 12 planes of getAiFeatures48: stones, empty, ones and turns since played.
     */
    public byte[][] getAiFeatures12(List<Short> history, List<Short> illegal) {
        byte[][] features = new byte[board_size_1d][12];
        setStoneFeatures(features, history);
        return features;
    }

    /**
     * Planes 0-11. A stone not in history (a handicap or set-up stone) counts as played 8 or more
     * turns ago.
     */
    private void setStoneFeatures(byte[][] features, List<Short> history) {
        byte player = getNextColour(colour);
        for (short location = 0; location < board_size_1d; location++) {
            byte[] planes = features[location];
            planes[3] = 1;
            if (board[location] == EMPTY) {
                planes[2] = 1;
            } else {
                planes[board[location] == player ? 0 : 1] = 1;
                int turns = history.indexOf(location) + 1;
                planes[4 + countPlane(turns == 0 ? 8 : turns)] = 1;
            }
        }
    }

    /**
     * The offset of count within a block of 8 planes: 1 gives 0, 8 or more gives 7.
     */
    private int countPlane(int count) {
        return Math.min(count, 8) - 1;
    }

    /**
     * A copy of bord with stone_colour played at location and the captured stones removed, or
     * null when the point is taken or the move is suicide.
     */
    private byte[] placeStone(byte[] bord, short location, byte stone_colour) {
        if (bord[location] != EMPTY) {
            return null;
        }
        byte[] after = bord.clone();
        after[location] = stone_colour;
        for (short stone : checkKillAGroup(after, location)) {
            after[stone] = EMPTY;
        }
        if (checkIsSuicide(after, location)) {
            return null;
        }
        return after;
    }

    /**
     * True when the stone just played at location puts a neighbouring enemy group in atari that
     * cannot escape.
     */
    private boolean isLadderCapture(byte[] bord, short location) {
        byte enemy_colour = getNextColour(bord[location]);
        for (short enemy_stone : getStonesAround(bord, location, enemy_colour)) {
            if (getGroupLiberty(bord, mapGroup(bord, enemy_stone)).size() == 1 && !canEscapeLadder(bord, enemy_stone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the group of stone, in atari, gets away by capturing a neighbouring group or by
     * extending at its liberty.
     */
    private boolean canEscapeLadder(byte[] bord, short stone) {
        ladder_turns++;
        if (ladder_turns > LADDER_TURNS) {
            return true;
        }
        List<Short> group = mapGroup(bord, stone);
        HashSet<Short> escapes = getKillMoveSurroundingGroup(bord, group);
        escapes.addAll(getGroupLiberty(bord, group));
        for (short escape : escapes) {
            byte[] after = placeStone(bord, escape, bord[stone]);
            if (after != null && !isCaughtInLadder(after, stone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the group of stone has one liberty, or two and an atari on one of them leaves it
     * no escape. Three or more liberties count as escaped.
     */
    private boolean isCaughtInLadder(byte[] bord, short stone) {
        List<Short> liberties = getGroupLiberty(bord, mapGroup(bord, stone));
        if (liberties.size() != 2) {
            return liberties.size() < 2;
        }
        for (short atari : liberties) {
            byte[] after = placeStone(bord, atari, getNextColour(bord[stone]));
            if (after != null && getGroupLiberty(after, mapGroup(after, stone)).size() == 1
                    && !canEscapeLadder(after, stone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Debug dump to stdout, one row per y. size is the side length, not the cell count.
     */
    public static void draw_board(byte[] board, int size) {
        for (int y = 0; y < size; y++) {
            String line = "| ";
            for (int x = 0; x < size; x++) {
                byte col = board[y * size + x];
                if (col == EMPTY) {
                    line += " .";
                } else {
                    line += " " + (int) col;
                }
            }
            line += " |";
            System.out.println(line);
        }
    }
}
