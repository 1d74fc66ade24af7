/*
 * Two-value enum whose constants are True and False, in that order.
 */
package com.lormeno.twintv.ui.fragments;

enum TrueFalse
{
    True, False, ;
}
