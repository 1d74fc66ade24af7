/*
 * An empty `Application` subclass that adds nothing to the platform defaults.
 */
package com.lormeno.twintv.application2;

import android.app.Application;

public class  NexxMobile extends Application {
}
