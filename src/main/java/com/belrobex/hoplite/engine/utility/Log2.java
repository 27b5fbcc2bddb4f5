/*
 * Static logging over Gdx.app's log, debug and error levels. String tags pass as they are, other
 * objects log under their simple class name, and the one-argument forms use TAG. info and d are
 * aliases, and warn writes at error level.
 */
package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.Gdx;

/**
 * Static logging over Gdx.app. A tag may be a String or any object, which is logged under its
 * class name.
 */
public class Log2
{
	static final String TAG = "Hoplite";

	/**
	 * A null tag fails the instanceof test and throws NullPointerException at getClass.
	 */
	private static String tag(Object tag)
	{
		return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
	}

	public static void log(Object tag, String message)
	{
		Gdx.app.log(tag(tag), message);
	}

	public static void log(String message)
	{
		log(TAG, message);
	}

	public static void info(Object tag, String message)
	{
		log(tag, message);
	}

	public static void info(String message)
	{
		log(TAG, message);
	}

	public static void debug(Object tag, String message)
	{
		Gdx.app.debug(tag(tag), message);
	}

	public static void debug(String message)
	{
		debug(TAG, message);
	}

	public static void d(String message)
	{
		debug(TAG, message);
	}

	public static void error(Object tag, String message)
	{
		Gdx.app.error(tag(tag), message);
	}

	public static void error(String message)
	{
		error(TAG, message);
	}

	public static void warn(Object tag, String message)
	{
		error(tag, message);
	}

	public static void warn(String message)
	{
		error(TAG, message);
	}
}
