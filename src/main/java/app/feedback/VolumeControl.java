/*
 * Declares reading and setting an integer volume; implementers define its range.
 */
package app.feedback;

public interface VolumeControl {
    public int getVolume();

    public void setVolume(int volume);
}
