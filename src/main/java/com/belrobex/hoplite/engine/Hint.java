/*
 * Shows a hint popup for one key and remembers in the "hints.save" preferences whether it has been
 * shown. The constructor reads the stored flag. showIfUnseen and showIfUnseenDelayed check that
 * flag and showImmediately ignores it. All three go through showPopup, which queues the menu on
 * the current mode and marks the hint as shown.
 */
package com.belrobex.hoplite.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuOption;
import com.belrobex.hoplite.engine.menu.OverlayMenu;
import com.belrobex.hoplite.engine.world.World;

public class Hint {

   private String key;
   private boolean shown;

   private static final Preferences prefs = Gdx.app.getPreferences("hints.save");

   private final void showPopup (boolean defer) {
      // With no mode nothing is queued and the hint stays unshown, so it can still appear later.
      if (World.get().mode != null) {
         OverlayMenu.SimpleMenuBuilder menu = new OverlayMenu.SimpleMenuBuilder().
               withTitle(Assets.getText("MENU_PUZZLE_HINT_TITLE")).
               addObject(getText()).
               addObject(MenuOption.okOption);

         World.get().mode
               .enqueueMenu
               (menu, defer);

         // Marked shown when it is queued, not when it is dismissed.
         setShown(true);

      }
   }

   protected String getText() {
      return Assets.getText("HINT_" + key);
   }

   public Hint (String key) {
      this.key = key;
      shown = prefs.getBoolean(key, false);
   }

   public final boolean isShown () {
      return shown;
   }

   public final void setShown (boolean shown) {
      this.shown = shown;
      prefs.putBoolean(key, shown);
      prefs.flush();
   }

   public final void showImmediately () {
      showPopup(false);
   }

   public final void showIfUnseen () {
      showIfUnseenDelayed(false);
   }

   public final void showIfUnseenDelayed (boolean defer) {
      // Skipped on HTML builds, where this path never sets the flag.
      if (!shown && !HopliteGame.getInstance().html) {
         showPopup(defer);
      }
   }

}
