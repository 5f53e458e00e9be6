/*
 * A singly linked list cell holding one value and a link to the next cell.
 */
package app.server;

public class Node {
    public Object value;
    public Node next;

    public Node() {

    }

    public Node(Object value) {
        this.value = value;
    }
}
