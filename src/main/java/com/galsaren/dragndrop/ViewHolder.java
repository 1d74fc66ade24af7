/*
 * Holds a row's title view; the adapter stores it as a view tag.
 */
package com.galsaren.dragndrop;

import android.widget.TextView;

final class ViewHolder
{

    TextView title;
    
    ViewHolder()
    {
    }
}
