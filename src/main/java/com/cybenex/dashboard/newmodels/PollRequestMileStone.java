package com.cybenex.dashboard.newmodels;

/**
 * The milestone part of a poll: whether today's milestones were already visited.
 */
public class PollRequestMileStone {

    private boolean visited;

    public void setVisited(boolean visited) {
        this.visited = visited;
    }
}
