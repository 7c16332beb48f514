/*
 * Checks that GenericFactory and PlatformUtil put wrapper types in place of primitives when making
 * instances and arrays, and how classes are looked up by name.
 */
package com.quaromex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class GenericFactoryTest
{
	@Test
	public void primitiveTypesGiveWrappers() throws Exception
	{
		// int.class is replaced by Integer.class, so the factory's type and its arrays use the
		// wrapper.
		GenericFactory<Integer> ints = new GenericFactory<>(int.class);
		assertEquals(Integer.class, ints.type());
		assertEquals(Integer[].class, ints.newArray(3).getClass());
		// String is made through its no-argument constructor, which gives the empty string.
		assertEquals("", new GenericFactory<>(String.class).newInstance());
		assertEquals(Integer[].class, PlatformUtil.createInstancesArrays(int.class, 2).getClass());
		assertEquals(Boolean[].class, PlatformUtil.createInstancesArrays(boolean.class, 2).getClass());
		assertEquals(new ArrayList<>(), PlatformUtil.createInstance(ArrayList.class));
		// Integer has no no-argument constructor.
		assertNull(PlatformUtil.createInstance(int.class));
	}
	
	@Test
	public void looksUpClassesByName()
	{
		assertTrue(GenericFactory.checkTypeHasLoaded("java.lang.String"));
		assertFalse(GenericFactory.checkTypeHasLoaded("no.Such"));
		// String, which implements Serializable, comes back; Object, which does not, gives null,
		// as does a name no class has.
		assertEquals(String.class, GenericFactory.getSerializationType("java.lang.String"));
		assertNull(GenericFactory.getSerializationType("java.lang.Object"));
		assertNull(GenericFactory.getSerializationType("no.Such"));
		assertEquals(Thread.class, GenericFactory.getType("java.lang.Thread"));
		// A name no class has gives null rather than an exception.
		assertNull(GenericFactory.getType("no.Such"));
	}
}
