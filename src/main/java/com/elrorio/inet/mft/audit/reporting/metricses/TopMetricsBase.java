/*
 * Keeps a map from names to NamedEntry counters and hands out their names ordered from highest
 * entry to lowest. getEntry creates a zero-valued entry for an unknown name, so incrementEntry can
 * count names seen for the first time. getValue instead asserts that the name already exists. The
 * one-argument constructor keeps the given map reference, while the copy constructor passes the
 * source map through CollectionTools.copy. The static breakFlag is shared by every instance and
 * changes how far setEntries and getKeys loop.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopMetricsBase 
{
	/**
	 * Sorts entries by their NamedEntry values in reverse natural order, so Collections.sort puts
	 * the largest value first.
	 */
	public static class DescendingComparator 
	implements Comparator<Map.Entry<String,NamedEntry>> 
	{
		public int compare(Map.Entry<String,NamedEntry> firstEntry, Map.Entry<String,NamedEntry> secondEntry) 
		{
			NamedEntry firstValue = firstEntry.getValue();
			NamedEntry secondValue = secondEntry.getValue();
			// The arguments are swapped here, which reverses NamedEntry's own ordering.
			return secondValue.compareTo(firstValue);
		}

	}

	private final  static String decodedText;
	/**
	 * While this is nonzero, setEntries stores only the first array element and getKeys fills only
	 * the first key.
	 */
	public  static int breakFlag;

	/**
	 * A one-character string has its character XORed with a fixed key; any other length comes back
	 * as its plain character array.
	 */
	private static char[] decodeChars(String text) {
		char[] decoded = text.toCharArray();
		if (decoded.length == 1) {
			char key = (char) 0x66;
			decoded[0] ^= key;
		}
		return decoded;
	}

	/**
	 * Each character is XORed in place with one of five keys, chosen by its index mod 5, and the
	 * resulting string is interned.
	 */
	private static String decodeString(char[] encoded) {
		char[] decoded = encoded;
		for (int i = 0, length = decoded.length; i < length; i++) {
			char key;
			switch (i % 5) {
			case 0:
				key = 0x67;
				break;
			case 1:
				key = 0x77;
				break;
			case 2:
				key = 0x50;
				break;
			case 3:
				key = 0x4d;
				break;
			default:
				key = 0x66;
				break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}

	static {
		// The result prefixes the assertion message in getValue.
		decodedText = decodeString(decodeChars(""));
	}
	
	private Map<String, NamedEntry> entries;

	
	public TopMetricsBase(Map<String, NamedEntry> entries) {
		this.entries = entries;
	}
	
	public TopMetricsBase() {
		this(new HashMap<String, NamedEntry>());
	}
	
	public TopMetricsBase(TopMetricsBase metric) {
		
		this(CollectionTools.copy(metric.entries));
	}
	
	/**
	 * The array follows the map's iteration order, which a HashMap does not define, so callers
	 * that need ranking should use getKeys.
	 */
	public NamedEntry[] getEntries() {
		Collection values = entries.values();
		return (NamedEntry[]) values.toArray(new NamedEntry[values.size()]);
	}
	
	public void setEntries(NamedEntry[] entries) {
		int flag = breakFlag;
		
		// The map is cleared first, so afterwards it holds only the given entries. Two entries
		// with the same name leave only the later one.
		this.entries.clear();
		NamedEntry[] source;
		for (int length = (source = entries).length, i = 0; i < length; i++) {
			NamedEntry entry = source[i];
			this.entries.put(entry.getName(), entry);

			if (flag != 0)
				break;
		}
	}
	
	public void reset() {
		this.entries.clear();
	}
	
	public String[] getKeys() {
		int flag = breakFlag;
		// Sorting a list copy leaves the map itself untouched.
		List<Map.Entry<String, NamedEntry>> sortedEntries = Algorithms.copy(entries.entrySet());
		Collections.sort(sortedEntries, new DescendingComparator());
		
		// The array is sized to every entry. If breakFlag is nonzero, slots after index 0 stay
		// null.
		String[] keys = new String[sortedEntries.size()];
		int i = 0;

		while (i < sortedEntries.size()) {
			Map.Entry<String, NamedEntry> entry = sortedEntries.get(i);
			keys[i] = entry.getKey();

			i++;
			if (flag != 0)
				break;
		}
		
		return keys;
	}
	
	public long getValue(String key) {
		// The precondition is that the key is present. The failure message is decodedText followed
		// by the key.
		Assert.isTrue(this.entries.containsKey(key), decodedText + key);
		return entries.get(key).getValue();
	}
	
	public NamedEntry getEntry(String key) {
		NamedEntry e = entries.get(key);
		if (e == null) {
			// The new zero entry is stored, so later getKeys and getEntries calls include this
			// name.
			e = new NamedEntry(key, 0L);
			entries.put(key, e);
		}
		
		return e;
	}
	
	public void incrementEntry(String key) {
		getEntry(key).increment();
	}
}
