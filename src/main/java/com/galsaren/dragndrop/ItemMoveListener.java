/*
 * Callback that moves a list entry from one position to another.
 */
package com.galsaren.dragndrop;

public interface ItemMoveListener
{

    public abstract void moveItem(int i, int j);
}
