/*
 * Maps a variable name to its text; VariableParser treats null as empty.
 */
package com.lormeno.twintv.data2.async;

public interface VariableResolver {
	String getVariableValue(String key);
}
