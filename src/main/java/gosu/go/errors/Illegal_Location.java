/*
 * Checked exception that Board_Size throws when a location or coordinate string lies off the
 * board.
 */
package gosu.go.errors;

public class Illegal_Location extends Exception {
	public Illegal_Location(String message) {
		super(message);
	}

}
