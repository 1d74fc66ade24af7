/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a shadow
 * given by a declaration.
 */
package com.ixletec.freestyle.cg.d;

public abstract class c {
}
