/*
 * The two sign-in modes; ApplicationSettings.setLoginMode converts a string to one by exact
 * constant name.
 */
package com.lormeno.twintv.data2.content;

public enum LoginMode {
    usernamePassword,
    pairingCode
}
