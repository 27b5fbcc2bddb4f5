/*
 * Small text and list helpers. The article and capitalising helpers edit a StringBuilder in place.
 * The random pick and remove helpers use MathUtils and return null on an empty list. The file also
 * holds a Roman numeral suffix, stack trace text and two-decimal number formatting.
 */
package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.math.MathUtils;

import java.util.List;

public class StringUtils
{
	static final String VOWELS = "aeiou";

	public static void prependThe(StringBuilder stringBuilder)
	{
		stringBuilder.insert(0, "the ");
	}

	public static <Type> void addIfNotNull(List<Type> list,
	        Type element)
	{
		if (null != element)
			list.add(element);
	}

	public static void prependArticle(StringBuilder stringBuilder)
	{
		// An empty builder throws here. Only lowercase vowels count, so "Apple" gets "a ".
		char first = stringBuilder.charAt(0);
		if (VOWELS.indexOf(first) > -1)
			stringBuilder.insert(0, "an ");
		else
			stringBuilder.insert(0, "a ");
	}

	public static void capitalize(StringBuilder stringBuilder)
	{
		stringBuilder.setCharAt(0,
		        Character.toUpperCase(stringBuilder.charAt(0)));
	}

	public static boolean objectsEqual(Object one, Object two)
	{
		// The check is null-safe: two nulls are equal, and a null compared with a non-null value
		// is not.
		return (one == two) || (one != null && one.equals(two));
	}

	public static <Type> Type pickRandom(List<Type> objects)
	{
		if (objects.isEmpty())
		{
			Log2.d("list is empty");
			return null;
		}
		// MathUtils.random(n) includes n, so size()-1 yields every valid index from 0 upward.
		return objects.get(MathUtils.random(objects.size() - 1));
	}

	public static CharSequence toRomanSuffix(int size)
	{
		// 0 and 1 give no suffix. Values above 10, and negatives, give "+" with no leading space.
		switch (size)
		{
			case 0:
			case 1:
				return "";
			case 2:
				return " II";
			case 3:
				return " III";
			case 4:
				return " IV";
			case 5:
				return " V";
			case 6:
				return " VI";
			case 7:
				return " VII";
			case 8:
				return " VIII";
			case 9:
				return " IX";
			case 10:
				return " X";
			default:
				return "+";
		}
	}

	public static <Type> Type removeRandom(List<Type> objects)
	{
		if (objects.isEmpty())
		{
			Log2.d("list is empty");
			return null;
		}
		return objects.remove(MathUtils.random(objects.size() - 1));
	}

	public static String stackTraceToString(Throwable t)
	{
		if (t == null)
		{
			return "";
		}
		// Only this throwable's own frames are listed; its causes are not added.
		String str = t.getClass().getName() + ": " + t.getMessage();
		for (StackTraceElement ste : t.getStackTrace())
		{
			str += "\n" + ste.toString();
		}
		return str;
	}

	public static String formatDouble(double t)
	{
		return formatFloat((float) t);
	}

	public static String formatFloat(float f)
	{
		// Digits past the second are dropped, not rounded, so 3.14159 gives "3.14". A fraction
		// under 10 gets a padding zero, so 7.0 gives "7.00".
		int whole = (int) Math.floor(f);
		int fraction = (int) Math.floor((f - whole) * 100);
		if (fraction < 10)
		{
			return whole + ".0" + fraction;
		}
		return whole + "." + fraction;
	}
}
