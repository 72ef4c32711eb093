package com.cybenex.network.processapi;

/**
 * Paging state of a list reply that can be started over.
 */
public interface Pageable {

    void reset();
}
