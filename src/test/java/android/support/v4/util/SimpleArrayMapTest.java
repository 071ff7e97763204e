/*
 * Checks SimpleArrayMap's behaviour against the java.util.Map rules: the null key alongside
 * ordinary keys, and distinct keys that collide on one hash. It also tracks capacity as the map
 * grows past the pooled sizes and shrinks back, and compares equals and hashCode with a HashMap
 * that holds the same entries.
 */
package android.support.v4.util;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class SimpleArrayMapTest {

	/** Distinct keys that all share one hash. */
	private static final class SameHash {
		final String name;

		SameHash(String name) {
			this.name = name;
		}

		@Override
		public int hashCode() {
			// A constant hash puts every key in one run of equal hashes, which forces indexOf to
			// scan past hash hits with the wrong key.
			return 7;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof SameHash && ((SameHash) other).name.equals(name);
		}
	}

	@Test
	public void holdsTheNullKeyBesideOthers() {
		SimpleArrayMap map = new SimpleArrayMap();
		map.put("b", 2);
		// The null key is stored with hash 0, so it sorts among the other keys' hashes and must
		// still be found and removed on its own.
		map.put(null, 0);
		map.put("a", 1);
		assertEquals(0, map.get(null));
		assertTrue(map.containsKey(null));
		assertEquals(0, map.remove(null));
		assertFalse(map.containsKey(null));
		assertEquals(1, map.get("a"));
		assertEquals(2, map.get("b"));
	}

	@Test
	public void keepsKeysThatShareAHashApart() {
		SimpleArrayMap map = new SimpleArrayMap();
		SameHash x = new SameHash("x"), y = new SameHash("y"), z = new SameHash("z");
		map.put(x, 1);
		map.put(y, 2);
		map.put(z, 3);
		// An equal but distinct key replaces the value and returns the old one, 2, while the size
		// stays 3.
		assertEquals(2, map.put(new SameHash("y"), 20));
		assertEquals(3, map.size());
		assertEquals(1, map.get(x));
		assertEquals(20, map.get(y));
		assertEquals(1, map.remove(x));
		assertEquals(3, map.get(new SameHash("z")));
		assertNull(map.get(x));
	}

	@Test
	public void growsAndShrinksKeepingEveryEntry() {
		SimpleArrayMap map = new SimpleArrayMap();
		// Integer keys hash to their own value, so entries stay in key order. Capacity grows 4, 8,
		// 12, 18, 27, 40 along the way.
		for (int i = 0; i < 40; i++) {
			map.put(i, "v" + i);
		}
		assertEquals(40, map.size());
		for (int i = 0; i < 36; i++) {
			assertEquals("v" + i, map.remove(i));
		}
		assertEquals(4, map.size());
		// Capacity falls from 40 to 18 when a removal starts at size 12, and then to 8 when one
		// starts at size 5.
		assertTrue(map.hashes.length < 40);
		for (int i = 36; i < 40; i++) {
			assertEquals("v" + i, map.get(i));
		}
		map.clear();
		assertTrue(map.isEmpty());
		assertNull(map.get(36));
	}

	@Test
	public void equalsAMapWithTheSameMappings() {
		SimpleArrayMap map = new SimpleArrayMap();
		Map<Object, Object> other = new HashMap<>();
		for (String key : new String[] {"one", "two", null}) {
			map.put(key, key == null ? null : key.length());
			other.put(key, key == null ? null : key.length());
		}
		assertEquals(map, other);
		assertEquals(other.hashCode(), map.hashCode());
		other.remove(null);
		// Sizes stay equal at 3, but the null key is gone, so equals must fail on the containsKey
		// check.
		other.put("three", null);
		assertNotEquals(map, other);
	}
}
