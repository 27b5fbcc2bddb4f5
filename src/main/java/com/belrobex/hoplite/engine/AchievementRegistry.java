/*
 * Lists every achievement in one static array and finds them by key through a map that is built on
 * the first find call with a non-null key. The array holds references to achievement fields on
 * FleeceMode and ChallengeMode, so those classes are initialised when this one is.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.utils.ObjectMap;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.mode.ChallengeMode;
import com.belrobex.hoplite.game.mode.FleeceMode;

public class AchievementRegistry {

   /**
    * getAll returns entries in this order, and buildIndex reads them in the same order.
    */
   public static Achievement2[] ALL_ACHIEVEMENTS = new Achievement2[] {
         FleeceMode.maxRestoAchievement,
         FleeceMode.comboBashAchievement,
         FleeceMode.multiKillAchievement,
         FleeceMode.consecutiveKillsAchievement,

         FleeceMode.leapStabKillsAchievement,
         FleeceMode.leapLungeKillsAchievement,
         FleeceMode.bombKillsAchievement,
         FleeceMode.magmaKillsAchievement,
         FleeceMode.crushKillsAchievement,

         FleeceMode.depth10Achievement,
         FleeceMode.winAchievement,
         FleeceMode.depth27Achievement,
         FleeceMode.noDamageAchievement,
         FleeceMode.turnsAchievement,
         FleeceMode.noPrayAchievement,
         FleeceMode.noWizardKillAchievement,
         FleeceMode.winStreakAchievement,
         FleeceMode.noKillAfterFleeceAchievement,

         FleeceMode.uniquePrayerStreakAchievement,
         ChallengeMode.DAILY_ACHIEVEMENT
   };

   private static ObjectMap<String, Achievement2> achievementsByKey;

   private static void buildIndex () {
      achievementsByKey = new ObjectMap<String, Achievement2>();
      for(Achievement2 achievement : ALL_ACHIEVEMENTS) {
         Log2.debug("putting key: " + achievement.getKey());
         // If two entries share a key, the later one replaces the earlier one in the map.
         achievementsByKey.put(achievement.getKey(), achievement);
      }
   }

   public static Achievement2 find(String key) {
      // A null key returns null before the index is built; an unknown key also gets null from the
      // map.
      if(key == null) {
         return null;
      } else if(achievementsByKey == null) {
         buildIndex();
      }
      Log2.debug("getting achievement with key: " + key);
      return achievementsByKey.get(key);
   }

   public static Achievement2[] getAll() {
      // Returns the array itself, so callers share it and can change it.
      return ALL_ACHIEVEMENTS;
   }
}
