/*
 * Keeps a static map from string keys to player, monster, feature, construction and game-mode
 * classes, and registers every pair as a class tag on the shared json instance, so JSON written
 * with it names types by these short keys. lookupClass turns a key back into its class. Both
 * static blocks and the json field run once, in textual order, when the class is first used.
 */
package com.belrobex.hoplite.engine.managers;

import com.badlogic.gdx.utils.Json;
import com.belrobex.hoplite.engine.entity.Player;
import com.belrobex.hoplite.engine.utility.Log2;
import com.belrobex.hoplite.game.construction.Bomb;
import com.belrobex.hoplite.game.features.Altar;
import com.belrobex.hoplite.game.features.Fleece;
import com.belrobex.hoplite.game.features.Portal;
import com.belrobex.hoplite.game.mode.ChallengeMode;
import com.belrobex.hoplite.game.mode.ChallengeOneMode;
import com.belrobex.hoplite.game.mode.ChallengeTwoMode;
import com.belrobex.hoplite.game.mode.FleeceMode;
import com.belrobex.hoplite.game.mode.PuzzleMode;
import com.belrobex.hoplite.game.monsters.Archer;
import com.belrobex.hoplite.game.monsters.Demolitionist;
import com.belrobex.hoplite.game.monsters.Footman;
import com.belrobex.hoplite.game.monsters.Wizard;
import com.belrobex.hoplite.engine.entity.Ladder;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps type keys to classes and registers them as tags with the shared Json instance.
 */
public class ClassRegistry {

    //@formatter:off
    private static final Map<String, Class> classes = new HashMap<>();
    /**
     * This block runs before json is created and tagged below, so the map is complete when the
     * tags are added.
     */
    static
    {
        classes.put("PLAYER",Player.class);
        classes.put("FOOTMAN",Footman.class);
        classes.put("BOWMAN",Archer.class);
        classes.put("DEMOMAN",Demolitionist.class);
        classes.put("WIZARD",Wizard.class);
        classes.put("LADDER",Ladder.class);
        classes.put("ALTER",Altar.class);
        classes.put("PORTAL",Portal.class);
        classes.put("FLEECE",Fleece.class);
        classes.put("BOMB",Bomb.class);

        classes.put("MODE_FLEECE",FleeceMode.class);
        classes.put("MODE_PUZZLE",PuzzleMode.class);
        classes.put("MODE_CHALLENGE",ChallengeMode.class);
        classes.put("MODE_CHALLENGE_HARD",ChallengeTwoMode.class);
        classes.put("MODE_CHALLENGE_NORMAL",ChallengeOneMode.class);
    }
    //@formatter:on

    public static Json json = new Json();

    static {
        // Each key becomes the tag written for its class. Renaming a key changes the tag in
        // written JSON, and data that carries the old tag would no longer map to the class.
        for (Map.Entry<String, Class> entry : classes.entrySet())
            json.addClassTag(entry.getKey(), entry.getValue());
    }

    /**
     * Gives null for an unknown key after logging it, so callers must handle a null result.
     */
    public static Class lookupClass(String key) {
        Class clazz = classes.get(key);
        if (clazz == null) {
            Log2.error("missing value for key: "+key);
        }
        return clazz;
    }
}
