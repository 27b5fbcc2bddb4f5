package com.belrobex.hoplite.engine;

/**
 * Platform bridge for sign-in, achievements, leaderboards and snapshots.
 */
public interface GameServices {
   enum SignInState {
      RESET,
      LOGGED_IN,
      FAILED
   }

   public void setAutoSignIn(boolean val);

   public String getPlayerId();

   public String getPlayerName();

   public String getAccessToken();

   public int getSignInStatus();

   public boolean isSignedIn();

   public void reportAchievement(String eventId);

   public void showAchievements();

   public void unlockAchievement(String achievementId);

   public void showLeaderboard(String gameType, String playerId, String leaderboardId);

   public void saveSnapshot(int depth, String data);

   public float[] getPositionVector();

   public void signIn();

   public void signOut();

   public void refresh();

   public void disconnect();

   public void reconnect();

   /**
    * scorePercent runs 0 to 100 toward progressTarget. Achievement2 passes getProgressPercent, or
    * 100 on completion.
    */
   public void submitScore(String key, int scorePercent, int progressTarget);

   public void submitToLeaderboard(String key, String gameMode, String score);
}
