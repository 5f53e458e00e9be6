/*
 * Table of positioned slots and mappings. size() and getSlot bound the slot scan, and count() and
 * getMapping bound the mapping scan.
 */
package app.layout;

import request.Request;

public interface Layout extends Request {

    Mapping getMapping(int pos);

    Slot findSlot(int col, int id);

    int getId();

    int size();

    int[] getFlags();

    Mapping findMapping(int i, int col);

    int[] getKeys();

    int count();

    Slot getSlot(int pos);
}
