/*
 * Three reminder priority levels: normal, alert and emergency.
 */
package com.lormeno.twintv.data.entities;

public enum Priority
{
	normal, alert, emergency
}
