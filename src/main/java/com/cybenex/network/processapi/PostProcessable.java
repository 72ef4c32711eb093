package com.cybenex.network.processapi;

/**
 * A model that finishes itself once Gson has filled its fields.
 */
public interface PostProcessable {

    void postProcess();
}
