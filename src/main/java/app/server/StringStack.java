/*
 * Contract for a stack of strings with indexed access, peek, pop, clear and size.
 */
package app.server;

public interface StringStack {


    String push(String path);

    String get(int at);

    void clear();

    String peek();
    
    String pop();

    int size();
}
