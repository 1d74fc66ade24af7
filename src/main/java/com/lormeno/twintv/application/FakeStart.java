/*
 * Activity subclass adding no fields, methods or behaviour of its own.
 */
package com.lormeno.twintv.application;

import android.app.Activity;

public class FakeStart extends Activity {

}
