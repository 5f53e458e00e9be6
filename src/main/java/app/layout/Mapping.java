/*
 * Maps a column number to an int value and has its own id.
 */
package app.layout;

public interface Mapping {

    int getValue(int col);

    int getId();
}
