package app.container;

import java.io.OutputStream;

/**
 * Output stream of a response.
 */
public abstract class ContextOutputStream extends OutputStream
{
}
