package gosu.image;

/**
 * What a DrawObject shows on a point. The name is the figure's SGF property, which
 * DrawObject.get_sgf_property writes and the joseki data uses.
 */
public enum Board_Figure {
    STONE_BLACK   ("AB"),
    STONE_WHITE   ("AW"),
    LABEL         ("LB"),
    CIRCLE        ("CR"),
    CROSS         ("MA"),
    SQUARE        ("SQ"),
    TRIANGLE      ("TR"),
    OWNER_BLACK   ("TB"),
    OWNER_WHITE   ("TW"),
    SELECTION_RED ("LB");

    private final String name;

    Board_Figure(final String name) {
        this.name = name;
    }

    public String get_name() {
        return name;
    }

    /**
     * Maps a joseki property name back to its figure. An unknown name gives a LABEL.
     */
    public static Board_Figure init(final String name) {
        for (final Board_Figure figure : values()) {
            if (figure.name.equals(name)) {
                return figure;
            }
        }
        return LABEL;
    }
}
