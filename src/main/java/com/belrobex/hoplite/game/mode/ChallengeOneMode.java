/*
 * Variant of ChallengeMode whose newGame opens a ChallengesScreen titled for difficulty 0 and
 * given SEED_THRESHOLD, reporting the mode name challenge-1; everything else is inherited.
 */
package com.belrobex.hoplite.game.mode;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.game.screens.ChallengesScreen;

public class ChallengeOneMode extends ChallengeMode {
    public static final String ID = "challenge-1";
    
    @Override
    public void newGame() {
        HopliteGame.getInstance().switchScreen(new ChallengesScreen(game, Assets.getText("MENU_CHALLENGE_DIFFICULTY_0"), SEED_THRESHOLD), false);
    }

    @Override
    public String getModeName() {
        return ID;
    }
}
