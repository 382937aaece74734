/*
 * Exercises ObjectVector and ObjectHashtable: growth, insertion and removal, enumerations that
 * pass over null elements, rehashing that keeps every entry, replaced and removed values,
 * clearing, and a NullPointerException for a null value.
 */
package com.solviza.packaging.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Enumeration;

import org.junit.Test;

public class CollectionsTest {

	static String list(Enumeration e) {
		StringBuffer s = new StringBuffer();
		while (e.hasMoreElements()) {
			s.append(e.nextElement()).append(' ');
		}
		return s.toString();
	}

	@Test
	public void vectorGrowsShiftsAndEnumeratesAllItsElements() {
		ObjectVector v = new ObjectVector(2);
		v.addElement("a");
		v.addElement("c");
		assertEquals("a c ", list(v.elements())); // full: capacity == size
		// Inserting into the full vector of capacity 2 forces it to grow.
		v.insertElementAt(null, 1);
		v.addElement("d");
		assertEquals("a null c d ", list(v.elements())); // a null does not end it
		v.removeElementAt(1);
		assertEquals(1, v.indexOf("c"));
		assertEquals("[a, c, d]", v.toString());
		// setSize(1) drops c and d, leaving only a.
		v.setSize(1);
		assertEquals("a ", list(v.elements()));
	}

	@Test
	public void hashtableKeepsEveryEntryThroughRehashing() {
		ObjectHashtable h = new ObjectHashtable(1);
		for (int i = 0; i < 20; i++) {
			// Starting from capacity 1, twenty new keys each return null and force repeated
			// rehashing.
			assertNull(h.put("k" + i, new Integer(i)));
		}
		assertEquals(new Integer(7), h.put("k7", new Integer(70)));
		assertEquals(20, h.getCount());
		assertEquals(new Integer(70), h.get("k7"));
		assertEquals(new Integer(3), h.remove("k3"));
		assertFalse(h.containsKey("k3"));
		assertEquals(19, list(h.keys()).split(" ").length);
		int sum = 0;
		for (Enumeration e = h.elements(); e.hasMoreElements();) {
			sum += ((Integer) e.nextElement()).intValue();
		}
		// 0 to 19 sum to 190; removing k3 takes 3 away and replacing k7 swaps 7 for 70.
		assertEquals(190 - 3 - 7 + 70, sum);
		h.clear();
		assertEquals("{}", h.toString());
	}

	@Test(expected = NullPointerException.class)
	public void hashtableRefusesNullValues() {
		new ObjectHashtable().put("k", null);
	}
}
