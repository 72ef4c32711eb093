package com.cybenex.network.processapi;

/**
 * The paging part of a list answer.
 */
public interface Pageable {

    void reset();
}
