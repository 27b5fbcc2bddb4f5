/*
 * Declares the platform services the game calls: sign-in, achievements, leaderboards, events, save
 * sync, device and version details, safe-area insets, keeping the screen on, and email. Each
 * platform can supply its own implementation.
 */
package com.belrobex.hoplite.engine;

public interface GameServices {
   enum SignInState {
      RESET,
      LOGGED_IN,
      FAILED
   }

   public void setKeepScreenOn(boolean keepOn);

   public String getPlayerId();

   public String getVersionName();

   public String getDeviceInfo();

   public int getVersionCode();

   public boolean isSignedIn();

   public void reportAchievement(String eventId);

   public void loadAchievements();

   public void unlockAchievement(String achievementId);

   public void trackEvent(String s, String event, String blank);

   public void submitLeaderboardScore(int score, String leaderboardName);

   public float[] getSafeInsets();

   public void signOut();

   public void signIn();

   public void syncSaves();

   public void showLeaderboards();

   public void reconnect();

   public void reportAchievementProgress(String key, int scorePercent, int progressTarget);

   public void sendEmail(String recipient, String subject, String body);
}
