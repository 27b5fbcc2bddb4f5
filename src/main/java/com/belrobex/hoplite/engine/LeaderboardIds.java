/*
 * Holds the four leaderboard identifier strings as public static fields.
 */
package com.belrobex.hoplite.engine;

public class LeaderboardIds {

    public static String QUEST_LEADERBOARD = "leaderboard_quest_for_the_fleece";
    public static String DEEPEST_LEADERBOARD = "leaderboard_deepest_victory";
    public static String KILL_COUNT_LEADERBOARD = "leaderboard_greatest_kill_count";
    public static String FEWEST_TURNS_LEADERBOARD = "leaderboard_fewest_turn_victory";

}
