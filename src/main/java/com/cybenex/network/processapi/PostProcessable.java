package com.cybenex.network.processapi;

/**
 * A model that derives its display state once Gson has filled its fields.
 */
public interface PostProcessable {

    void postProcess();
}
