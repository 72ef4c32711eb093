/*
 * A request body that carries one integer status, which is 0 until set.
 */
package com.cybenex.interactions.NewInteraction.models;

public class StatusRequestBody {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
