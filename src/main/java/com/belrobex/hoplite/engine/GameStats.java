/*
 * Holds one game's statistics as a string-keyed map of boxed values. Typed put methods fill the
 * map, and typed getters cast the stored objects back. Instances come only from createEmpty or
 * createSnapshot; the snapshot records the running game's version, the current time in
 * milliseconds and the premium state. Equality depends only on the stored time, and BY_TOTAL
 * orders records by total score, highest first.
 */
package com.belrobex.hoplite.engine;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GameStats {

    public final static String KEY_TOTAL = "total";
    public static final String KEY_CAUSE = "cause";
    public static final String KEY_VICTORY = "victory";
    public static final String KEY_TURNS = "turns";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_VERSION_STRING = "versionString";
    public static final String KEY_TIME = "time";
    public static final String KEY_PREMIUM = "premium";

    /**
     * Sorts the highest total first; equal totals compare as equal.
     */
    public static Comparator<GameStats> BY_TOTAL = new Comparator<GameStats>() {

        // Totals 50 and 80 give 1 here, so the record with 80 sorts first. A record without a
        // total makes getInt throw.
        @Override
        public int compare(GameStats arg0, GameStats arg1) {
            if(arg0.getInt(KEY_TOTAL)<arg1.getInt(KEY_TOTAL))
                return 1;
            if(arg0.getInt(KEY_TOTAL)==arg1.getInt(KEY_TOTAL))
                return 0;
            return -1;
        }
    };

    private Map<String, Object> values = new HashMap<>();

    private GameStats(){

    }

    /**
     * @return Empty GameStats for a particular game
     */
    public static GameStats createEmpty() {
        return new GameStats();
    }


    /**
     * @return GameStats holding the version, the current time and the premium state
     */
    public static GameStats createSnapshot(){

        GameStats ret = new GameStats();

        ret.putInt(KEY_VERSION_CODE, HopliteGame.getInstance().versionCode);
        ret.putString(KEY_VERSION_STRING, HopliteGame.getInstance().versionName);
        ret.putLong(KEY_TIME, System.currentTimeMillis());
        ret.putBoolean(KEY_PREMIUM, HopliteGame.getInstance().isPremium());

        return ret;
    }

    public int getInt(String key){
        // Casting the stored Object unboxes it. An absent key throws NullPointerException, and a
        // value stored through another put type throws ClassCastException; for example, a long
        // read through getInt.
        return (int) values.get(key);
    }
    public long getLong(String key){
        return (long) values.get(key);
    }
    public String getString(String key){
        return (String) values.get(key);
    }

    @Override
    public boolean equals(Object obj) {
        // Records are equal when their time entries match; both records need a time, or getLong
        // throws.
        return (obj instanceof GameStats) && ((GameStats) obj).getLong(KEY_TIME) == this.getLong(KEY_TIME);
    }

    public boolean isVictory(){
        // Unlike the other getters, a missing victory entry reads as false instead of throwing.
        Boolean ret = (Boolean) values.get(KEY_VICTORY);
        return ret!=null&&ret.booleanValue();
    }

    /**
     * A later put with the same key replaces the earlier value, even when the value's type
     * differs.
     */
    public void putBoolean(String key, boolean val){
        values.put(key,val);
    }

    public void putInt(String key, int val){
        values.put(key,val);
    }


    public void putLong(String key, long val){
        values.put(key, val);
    }

    public void putString(String key, String val){
        values.put(key,val);
    }
}
