package com.belrobex.hoplite.game.upgrades;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belrobex.hoplite.engine.component.passive.Choice;
import com.belrobex.hoplite.engine.world.World;

/**
 * Wraps a Choice passive as an upgrade. The cost is the value given to the constructor, and the
 * name is the passive's text at rank.
 */
public class PassiveUpgrade extends Upgrade {

  Choice passive;
  int rank = 1;
  /**
   * Holds the cost that getBaseCost returns, kept separate from the inherited level field.
   */
  int cost;
  
  public PassiveUpgrade(Choice passive, int cost) {
    this.passive = passive;
    this.key = passive.key;
    this.cost = cost;
  }

  @Override
  public void applyEffect() {
    World.get().player.addPassive(passive);
  }

  @Override
  public int getBaseCost() {
    return cost;
  }

  @Override
  public String getName() {
    return passive.describeAt(rank);
  }
  
  @Override
  public Drawable getDrawable(boolean inPool) {
    Drawable icon = passive.getIcon();
    // When the passive has no icon, the base upgrade's drawable is used instead.
    if (icon != null) {
      return icon;
    } 
    return super.getDrawable(inPool);
  }

}
