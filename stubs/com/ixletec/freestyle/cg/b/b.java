/*
 * Stand-in for the Freestyle CSS engine (com.ixletec.freestyle, no registry serves it): a linear
 * gradient paint; b holds its colours (Integer) in order.
 */
package com.ixletec.freestyle.cg.b;

import java.util.ArrayList;
import java.util.List;

public final class b extends n {
    public final List<Integer> b = new ArrayList<Integer>();
}
