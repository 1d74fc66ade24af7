/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a paint
 * (a solid colour or a gradient) given by a declaration.
 */
package com.ixletec.freestyle.cg.b;

public abstract class n {
}
