package app.api;

/** A param holding a width and a height. */
public interface Size extends Param {

    int getWidth();

    int getHeight();
}
