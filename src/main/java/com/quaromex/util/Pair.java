/*
 * Holds two values of independent types, fixed at construction and read back through two getters.
 */
package com.quaromex.util;

/**
 * 二元组,持有两个相关联的值
 */
public class Pair<F, S>
{
	private final F first;
	
	private final S second;
	
	public Pair(F first, S second)
	{
		this.first = first;
		this.second = second;
	}
	
	public F getFirst()
	{
		return first;
	}
	
	public S getSecond()
	{
		return second;
	}
}
