/*
 * Holds two int mode constants, 1 and 2, also gathered in a private array.
 */
package com.lormeno.twintv.data.entities;

public final class Modes
{
	public static final int first = 1;
	public static final int second = 2;

	private static final int[] values = new int[] {first,second};

	protected Modes()
	{
	}

}
