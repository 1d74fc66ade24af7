/*
 * Fling targets for the joystick; CENTER is the rest position it returns to.
 */
package com.lormeno.twintv.ui2.views.components;

enum Direction {
  UP, DOWN, LEFT, RIGHT, CENTER
}
