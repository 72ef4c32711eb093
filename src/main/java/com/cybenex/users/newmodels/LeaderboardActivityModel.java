package com.cybenex.users.newmodels;

public class LeaderboardActivityModel {
}
