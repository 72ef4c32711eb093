/*
 * A request body with one flag, acknowledgement, which starts false and has no accessors.
 */
package com.cybenex.content.new_models.Request;

public class AcknowledgeRequest {

    private boolean acknowledgement;
}
