/*
 * Linear lookups for layouts. findSlot returns the first slot whose getValue(id) equals col,
 * findMapping returns the first mapping whose getValue(layerId) equals slotId, and each returns
 * null when nothing matches.
 */
package app.layout;

public abstract class BaseTable implements Layout {


    @Override
    public Slot findSlot(int id, int col) {
        for (int i = 0; i < size(); i++) {
            Slot slot = getSlot(i);
            if (slot.getValue(id) == col) {
                return slot;
            }

        }
        return null;
    }

    @Override
    public Mapping findMapping(int layerId, int slotId) {
        for (int i = 0; i < count(); i++) {
            Mapping mapping = getMapping(i);
            if (mapping.getValue(layerId) == slotId) {
                return mapping;
            }
        }
        return null;
    }

}
