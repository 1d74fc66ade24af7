/*
 * Records what caused an event as a type and a name; both constructors store a String in the
 * CharSequence field, the first through toString, so a null name throws NullPointerException, the
 * second through NetworkUtils.nameOf.
 */
package com.lormeno.twintv.data2.content;

import com.lormeno.twintv.data.context.NetworkUtils;

import java.io.Serializable;

public final class Trigger implements Serializable {
    public TriggerType type;
    public CharSequence     name;

    public Trigger(TriggerType type, CharSequence name) {
        this.type = type;
        this.name = name.toString();
    }

    public Trigger(TriggerType type, com.lormeno.twintv.data.entities.Item item) {
        this.type = type;
        this.name = NetworkUtils.nameOf(item);
    }

    @Override
    public final String toString() {
        return "Trigger [type=" + type + ", name=" + name + "]";
    }
}
