package com.lormeno.twintv;

/**
 * Has no members and is final, so it carries no behavior.
 */
public final class Placeholder {

}//end class
