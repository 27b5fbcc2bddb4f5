package com.belrobex.hoplite.engine.utility;

import com.belrobex.hoplite.engine.entity.Entity;

/** Called when an entity's action, such as a tween, completes. */
public interface EntityCallback
{
	void onComplete(Entity entity);
}
