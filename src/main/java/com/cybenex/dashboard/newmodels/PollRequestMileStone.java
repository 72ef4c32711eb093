package com.cybenex.dashboard.newmodels;

/**
 * The milestone part of a poll: whether today's milestones were already visited.
 */
public class PollRequestMileStone {

    private boolean visited;

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    /** Whether the milestones are polled at all. */
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
