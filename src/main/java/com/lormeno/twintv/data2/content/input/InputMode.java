/*
 * Entry kinds carried as a TextInput's mode, compared there by identity.
 */
package com.lormeno.twintv.data2.content.input;

public enum InputMode {

  none, text, number;
  
}
