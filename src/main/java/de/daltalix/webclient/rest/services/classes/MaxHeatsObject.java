/*
 * Mutable holder for a single maximum heat count, which stays 0 until setMaxHeats is called.
 */
package de.daltalix.webclient.rest.services.classes;

public class MaxHeatsObject
{
    private int maxHeats;

    public int getMaxHeats ()
    {
        return maxHeats;
    }

    public void setMaxHeats (int maxHeats)
    {
        this.maxHeats = maxHeats;
    }
}
