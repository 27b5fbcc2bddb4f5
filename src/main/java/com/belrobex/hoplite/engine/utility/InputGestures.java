/*
 * Adapts libGDX's GestureDetector to the narrower Listener. The constructor hands the detector an
 * anonymous GestureAdapter whose touchDown, tap, pan and panStop pass their arguments straight
 * through, and whose longPress adds a count. Gestures that Listener does not declare, such as
 * fling, zoom and pinch, fall to GestureAdapter's defaults. Each return value goes back to the
 * detector as whether the event was handled.
 */
package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.input.GestureDetector;

/**
 * Gesture detector that reports to a Listener, whose longPress also takes a count.
 */
public class InputGestures extends GestureDetector
{

	public interface Listener
	{
		boolean touchDown(float x, float y, int pointer, int button);

		boolean tap(float x, float y, int count, int button);

		boolean longPress(float x, float y, int count);

		boolean pan(float x, float y, float deltaX, float deltaY);

		boolean panStop(float x, float y, int pointer, int button);
	}

	/** A Listener that handles nothing. */
	public static class ListenerAdapter implements Listener
	{
		@Override
		public boolean touchDown(float x, float y, int pointer, int button)
		{
			return false;
		}

		@Override
		public boolean tap(float x, float y, int count, int button)
		{
			return false;
		}

		@Override
		public boolean longPress(float x, float y, int count)
		{
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY)
		{
			return false;
		}

		@Override
		public boolean panStop(float x, float y, int pointer, int button)
		{
			return false;
		}
	}

	/**
	 * The four numbers go to GestureDetector unchanged: half the tap square's side in pixels, then
	 * the tap-count interval, long-press duration and fling delay in seconds. The listener is
	 * captured by the adapter and dereferenced on each forwarded event, so it must not be null.
	 */
	public InputGestures(float halfTapSquareSize, float tapCountInterval, float longPressDuration,
						 float maxFlingDelay, final Listener listener)
	{
		super(halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay,
				new GestureAdapter()
				{
					@Override
					public boolean touchDown(float x, float y, int pointer, int button)
					{
						return listener.touchDown(x, y, pointer, button);
					}

					@Override
					public boolean tap(float x, float y, int count, int button)
					{
						return listener.tap(x, y, count, button);
					}

					@Override
					public boolean longPress(float x, float y)
					{
						// GestureAdapter's longPress carries no count, so the listener always gets
						// 1.
						return listener.longPress(x, y, 1);
					}

					@Override
					public boolean pan(float x, float y, float deltaX, float deltaY)
					{
						return listener.pan(x, y, deltaX, deltaY);
					}

					@Override
					public boolean panStop(float x, float y, int pointer, int button)
					{
						return listener.panStop(x, y, pointer, button);
					}
				});
	}
}
