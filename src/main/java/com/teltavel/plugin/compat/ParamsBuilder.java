/*
 * Collects Boolean parameters into one ParamStore; each withParam call returns the builder, so
 * calls chain.
 */
package com.teltavel.plugin.compat;

public class ParamsBuilder {
    private ParamStore params = new ParamStore();

    public ParamsBuilder withParam(String key, Boolean value) {
        this.params.put(key, value);
        return this;
    }

    public ParamStore getParams() {
        return this.params;
    }
}
