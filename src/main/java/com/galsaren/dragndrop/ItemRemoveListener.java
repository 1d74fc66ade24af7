/*
 * Callback that removes the list entry at a given position.
 */
package com.galsaren.dragndrop;

public interface ItemRemoveListener
{

    public abstract void removeItem(int i);
}
