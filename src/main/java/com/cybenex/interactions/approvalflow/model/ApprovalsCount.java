package com.cybenex.interactions.approvalflow.model;

public class ApprovalsCount {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
