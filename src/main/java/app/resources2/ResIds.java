/*
 * Holds one fixed integer resource id as a compile-time constant.
 */
package app.resources2;

public final class ResIds {

    public final static int id = 2130903802;
}
