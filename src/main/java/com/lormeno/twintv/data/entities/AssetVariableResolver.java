/*
 * Resolves template variable names for an action by reading the leaf of its browse path. The ASSET
 * and EVENT forms of TITLE and ID give the same values, and any other name gives null.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.application.BrowsePath;
import com.lormeno.twintv.data2.async.VariableResolver;

final class AssetVariableResolver implements VariableResolver {
    /** The member data. */
    final Action host;
    final BrowsePath owner;
    /**
     * The Constructor.
     */
    AssetVariableResolver(final Action host, final BrowsePath owner) {
        this.host = host;
        this.owner = owner;
    }

    /**
     * Implements getVariableValue.
     *
     * @see com.lormeno.twintv.data2.async.VariableResolver#getVariableValue(String)
     */
    @Override
    public String getVariableValue(final String name) {
        if ("ASSET.TITLE".equals(name) || "EVENT.TITLE".equals(name)) {
          // The title is turned into text with toString, so a title that is not a String still
          // comes back as text.
          return owner.resolveLeaf().getTitle().toString();
        } else if ("ASSET.ID".equals(name) || "EVENT.ID".equals(name)) {
            return owner.resolveLeaf().getId();
        }
        // Unknown names and a null name both fall through to here, because the literal-first
        // equals checks never throw on null.
        return null;
    }
}
