/*
 * Holds approval counts: a total that can also be set, plus separate counts for posts,
 * recognitions and forms that can only be read.
 */
package com.cybenex.interactions.approvalflow.model;

public class ApprovalsCount {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private int postCount;
    private int recognitionCount;
    private int formCount;

    public int getPostCount() {
        return postCount;
    }

    public int getRecognitionCount() {
        return recognitionCount;
    }

    public int getFormCount() {
        return formCount;
    }
}
