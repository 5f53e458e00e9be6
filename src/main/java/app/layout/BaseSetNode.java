/*
 * Membership test shared by elements. contains is false whenever getIndices(id) is null. Otherwise
 * it is true when col equals this element's id, any of the indices, or id itself.
 */
package app.layout;

public abstract class BaseSetNode implements Element {

    @Override
    public boolean contains(int col, int id) {
        int[] layers = getIndices(id);
        if (layers == null) {
            return false;
        }
        if(col == getId()){
            return true;
        }
        for (int i = 0; i < layers.length; i++) {
            if(layers[i] == col){
                return true;
            }
        }
        if(col == id){
            return true;
        }

        return false;
    }

}
