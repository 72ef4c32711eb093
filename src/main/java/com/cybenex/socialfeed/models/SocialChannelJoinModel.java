/*
 * Carries one join flag, set through setJoin; the class has no getter.
 */
package com.cybenex.socialfeed.models;

public class SocialChannelJoinModel {

    private boolean join;

    public void setJoin(boolean join) {
        this.join = join;
    }
}
