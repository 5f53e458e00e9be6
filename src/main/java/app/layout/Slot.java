/*
 * Gives an int value per column number, plus its own id.
 */
package app.layout;

public interface Slot {

    int getValue(int col);

    int getId();
}
