/*
 * Checked exception that carries only a message string.
 */
package gosu.go.errors;

public class IllegalPlay extends Exception {
	public IllegalPlay(String message) {
		super(message);
	}

}
