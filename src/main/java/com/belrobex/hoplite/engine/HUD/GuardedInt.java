/*
 * Each instance keeps three ints: the value XORed with a random key, the key itself, and the top
 * 15 bits of the masked value as a check. get recomputes the check and throws on a mismatch before
 * unmasking, and setRaw rewrites the masked value and check while keeping the key. encode and
 * decode carry all three ints as Base64 of big-endian bytes, and the static load and save share
 * one scratch instance.
 */
package com.belrobex.hoplite.engine.HUD;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Base64Coder;
import com.belrobex.hoplite.engine.utility.Log2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Random;

/**
 * Holds an integer masked with a random key plus a check value, so it can be
 * stored in preferences and a changed value is detected on read.
 */

public class GuardedInt {
    private static final Random RANDOM = new Random();
    private static final GuardedInt INSTANCE = new GuardedInt();
    private int[] slots = new int[3];

    public int get() {
        if ((slots[0] >>> 17) != slots[2])
            throw new RuntimeException("failed to read from memory");
        // For example, with key 3, setRaw(5) stores 6, and 6 XOR 3 gives back 5.
        return slots[0] ^ slots[1];
    }

    public void setRaw(int value) {
        slots[0] = value ^ slots[1];
        slots[2] = slots[0] >>> 17;
    }

    public void add(int value) {
        setRaw(get() + value);
    }

    public void loadFrom(Preferences preferences, String prefKey) {
        String data = preferences.getString(prefKey, "");
        // A missing or empty preference reads as 0 under a fresh key.
        if (data == null || data.equals(""))
            reset(0);
        else {
            Log2.debug(this, "loading " + prefKey + ": " + data);
            decode(data);
        }
    }

    public void decode(String data) {
        // Replaces the whole array, so the key and check come from the stored data.
        slots = toIntArray(Base64Coder.decode(data));
    }

    public void storeTo(Preferences preferences, String prefKey) {
        preferences.putString(prefKey, encode());
    }

    public String encode() {
        return new String(Base64Coder.encode(toBytes(slots)));
    }

    @Override
    public String toString() {
        return String.valueOf(get());
    }

    public static byte[] toBytes(int[] i) {
        ByteBuffer bb = ByteBuffer.allocate(i.length * 4);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.asIntBuffer().put(i);
        return bb.array();
    }

    public static int[] toIntArray(byte[] data) {
        IntBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
        int[] intArray = new int[buffer.remaining()];
        buffer.get(intArray);
        return intArray;
    }

    public static int load(Preferences preferences, String prefKey) {
        INSTANCE.loadFrom(preferences, prefKey);
        return INSTANCE.get();
    }

    public static GuardedInt of(int value) {
        GuardedInt guardedInt = new GuardedInt();
        guardedInt.reset(value);
        return guardedInt;
    }

    public static void save(Preferences preferences, String prefKey, int value) {
        INSTANCE.reset(value);
        INSTANCE.storeTo(preferences, prefKey);
    }

    private void reset(int value) {
        // Each reset draws a new key, so saving the same value twice produces different text.
        slots[1] = RANDOM.nextInt();
        setRaw(value);
    }

    private GuardedInt() {
    }
}
