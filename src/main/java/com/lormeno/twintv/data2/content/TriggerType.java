/*
 * The sources a Trigger can name: UI, key, content or system.
 */
package com.lormeno.twintv.data2.content;

public enum TriggerType {
    ui, key, content, system;
}
