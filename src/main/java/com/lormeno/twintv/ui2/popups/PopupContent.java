/*
 * Marker interface with no members.
 */
package com.lormeno.twintv.ui2.popups;

public interface PopupContent {

}
