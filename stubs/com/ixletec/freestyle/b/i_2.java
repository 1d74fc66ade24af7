/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): the origin
 * under which a style sheet is made current.
 */
package com.ixletec.freestyle.b;

public enum i_2 {
    /** The application's own style sheet. */
    a
}
