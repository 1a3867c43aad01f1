/*
 * Holds one integer order index. It is 0 until setOrderIndex is called, so an absent value and an
 * explicit 0 look the same.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * Request body carrying a new squad order index.
 */
public class OrderIndexObject {
    private int orderIndex;

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }
}
