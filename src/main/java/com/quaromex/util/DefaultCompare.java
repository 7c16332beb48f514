/*
 * Compares two elements by casting the first to Comparable and calling its compareTo with the
 * second.
 */
package com.quaromex.util;

import java.util.Comparator;

/**
 * 以元素的自然顺序(Comparable)进行比较,供PlatformUtil.binarySeach使用
 */
class DefaultCompare<T> implements Comparator<T>
{
	@SuppressWarnings("unchecked")
	@Override
	public int compare(T o1, T o2)
	{
		return ((Comparable<T>) o1).compareTo(o2);
	}
}
