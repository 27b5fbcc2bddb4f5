/*
 * Builds an order-4 character model from sample strings and generates new strings from it. Each
 * 4-character window maps to counts of the character that followed it. A start marker maps to each
 * sample's first four characters, and each sample's last four map to an end marker. generate
 * starts from the start marker and keeps appending weighted picks keyed on the last four
 * characters until the end marker comes up.
 */
package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Random;

public class MarkovChain
{
	final int order = 4;

	final String startMarker = "^";

	final String endMarker = "$";

	ObjectMap<String, ObjectIntMap<String>> transitions;

	Random random;

	public MarkovChain(String[] samples)
	{
		transitions = new ObjectMap<String, ObjectIntMap<String>>();
		// Seeding with 0 makes the sequence of generated strings repeat from run to run until
		// setSeed is called.
		random = new Random(0); // deterministic until reseeded
		MathUtils.random.setSeed(0);
		for (int i = 0; i < samples.length; ++i)
		{
			train(samples[i]);
		}
		MathUtils.random.setSeed(System.nanoTime()); // restore a time-based seed

	}

	void train(String sample)
	{
		// Samples shorter than four characters make substring throw. For "abcde", training records
		// ^→"abcd", "abcd"→"e" and "bcde"→"$".
		addTransition(startMarker, sample.substring(0, order));
		for (int i = 0; i < sample.length() - order; ++i)
		{
			addTransition(sample.substring(i, i + order),
					sample.substring(i + order, i + order + 1));
		}
		addTransition(sample.substring(sample.length() - order), endMarker);
	}

	public String generate()
	{
		String ret = "";
		// The first pick is a whole 4-character opening. Later picks are single characters, and
		// each is looked up by the last four characters built so far.
		String state = nextState(startMarker);
		while (!state.equals(endMarker))
		{
			ret += state;
			state = nextState(ret.substring(ret.length() - order));
		}
		return ret;
	}

	public String generateWithSeed(long seed)
	{
		// seeds only the chain's own generator, not MathUtils
		random.setSeed(seed);
		return generate();
	}

	void addTransition(String from, String to)
	{
		ObjectIntMap<String> group = transitions.get(from);
		if (null == group)
		{
			group = new ObjectIntMap<String>();
			transitions.put(from, group);
		}
		group.getAndIncrement(to, 0, 1);
	}

	String nextState(String state)
	{
		ObjectIntMap<String> m = transitions.get(state);
		Array<String> choices = new Array<String>(String.class);
		for (ObjectIntMap.Entry<String> e : m.entries())
		{
			// Each key is repeated as many times as it was counted, which weights the draw. With
			// counts a:2 and b:1 the choices are [a,a,b], so b comes up one time in three.
			for (int i = 0; i < e.value; ++i)
			{
				choices.add(e.key);
			}
		}
		if (choices.size == 0)
			return null;
		return choices.get(random.nextInt(choices.size));
	}

}
