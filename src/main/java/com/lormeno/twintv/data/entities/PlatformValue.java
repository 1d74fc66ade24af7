/*
 * Pairs a string value with the platform it applies to. The platform name is converted to an
 * AppPlatform when the object is built.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;

public final class PlatformValue
    implements Serializable
{

    public PlatformValue(String value, String platform)
    {
        super();
        this.value = value;
        // valueOf is case-sensitive and throws for an unknown name or null. For example, "Android"
        // works but "android" throws IllegalArgumentException.
        this.platform = AppPlatform.valueOf(platform);
    }

    public final String getValue()
    {
        return value;
    }

    public final AppPlatform getPlatform()
    {
        return platform;
    }

    private AppPlatform platform;
    private String value;
}
