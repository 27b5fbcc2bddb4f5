package com.belrobex.hoplite.engine.utility;

import com.badlogic.gdx.utils.Array;

/**
 * Array whose first() and peek() give null when empty, peek() giving the top (first) element, and
 * whose iterators walk a copy taken when they start, so loops may nest and may remove elements (the
 * current one included).
 */
public class GameArray<T> extends Array<T>
{

	public GameArray()
	{
		super();
	}

	public GameArray(boolean ordered)
	{
		super(ordered, 16);
	}

	public GameArray(boolean ordered, int capacity)
	{
		super(ordered, capacity);
	}

	public GameArray(T[] array)
	{
		super(array);
	}

	public int size()
	{
		return size;
	}

	/** Removes the given instance (compared by identity). */
	public boolean remove(T value)
	{
		return removeValue(value, true);
	}

	public T removeAt(int index)
	{
		return removeIndex(index);
	}

	public boolean contains(T value)
	{
		return contains(value, false);
	}

	public boolean containsExisting(T value, boolean identity)
	{
		return contains(value, identity);
	}

	public void appendAll(GameArray<? extends T> array)
	{
		addAll(array);
	}

	@Override
	public T first()
	{
		return size == 0 ? null : items[0];
	}

	@Override
	public T peek()
	{
		return size == 0 ? null : items[0];
	}

	/** Walks a copy of the elements; remove through the iterator is not allowed. */
	@Override
	public ArrayIterator<T> iterator()
	{
		return new ArrayIterator<T>(new Array<T>(this), false);
	}
}
