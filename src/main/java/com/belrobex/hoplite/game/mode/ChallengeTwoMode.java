/*
 * Variant of ChallengeMode whose newGame opens a ChallengesScreen titled for difficulty 1 and
 * given 0L, reporting the mode name challenge-2; everything else is inherited.
 */
package com.belrobex.hoplite.game.mode;

import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.game.screens.ChallengesScreen;

public class ChallengeTwoMode extends ChallengeMode {
    public static final String ID = "challenge-2";

    @Override
    public void newGame() {
        HopliteGame.getInstance().switchScreen(new ChallengesScreen(game, Assets.getText("MENU_CHALLENGE_DIFFICULTY_1"), 0L), false);
    }

    @Override
    public String getModeName() {
        return ID;
    }
}
