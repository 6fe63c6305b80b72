/*
 * Lists the app's modes, each with a stored numeric id and the board size it uses; init maps a
 * stored id back to a mode.
 */
package gosu.enums;

import gosu.go.Board_Size;

public enum Component {
    Play19      (0, Board_Size.SIZE_19_19),
    Play13      (4, Board_Size.SIZE_13_13),
    Play9       (5, Board_Size.SIZE_9_9),
    Games       (1, Board_Size.SIZE_19_19),
    Joseki      (3, Board_Size.SIZE_19_19),
    Practice    (2, Board_Size.SIZE_19_19);

    private final Board_Size board_size;
    private final int id;

    Component(int id, Board_Size board_size) {

        this.board_size = board_size;
        this.id = id;
    }

    public Board_Size get_board_size() {
        return board_size;
    }

    public int get_id() { return id; }

    /**
     * Scans all values by id, so init(4) returns Play13, while an unknown id such as 7 falls back
     * to Play19.
     */
    public static Component init(long id) {
        for(Component component: Component.values()) {
            if (id == component.get_id()) {
                return component;
            }
        }
        return Play19;
    }
}
