/*
 * A String-keyed map that remembers key order. Values live in a HashMap while a parallel list
 * keeps the keys in insertion order, and setKeysOrder can replace that order. getKeys follows the
 * list; getValues returns the HashMap's values, whose order is not tied to the list. put, remove
 * and clear each update both structures together.
 */
package com.elrorio.inet.ssh.impl.common;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlgorithmMap
{
    //~ Instance Fields -------------------------------------------------------------------------------------------------------------------------
    private final Map entries = new HashMap();
    private final List keyOrder = new ArrayList();

    //~ Methods ---------------------------------------------------------------------------------------------------------------------------------
    public int size()
    {
        return entries.size();
    }

    public void clear()
    {
        entries.clear();
        keyOrder.clear();
    }

    public boolean isEmpty()
    {
        return entries.isEmpty();
    }

    public boolean containsKey(String key)
    {
        return entries.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return entries.containsValue(value);
    }

    public String[] getKeys()
    {
        // Returns a new array in list order, so changing it does not affect the map.
        return (String[])keyOrder.toArray(new String[keyOrder.size()]);
    }

    public void setKeysOrder(String[] keys)
    {
        // Every given key must already be present. All keys are checked before the list is
        // touched, so a failed check leaves the old order in place.
        for (int i = 0; i < keys.length; i++)
            Assert.isTrue(entries.containsKey(keys[i]), unsortedKeyMessage);

        keyOrder.clear();
        keyOrder.addAll(Arrays.asList(keys));
    }

    public Collection getValues()
    {
        return entries.values();
    }

    public Object get(String key)
    {
        return entries.get(key);
    }

    public Object put(String key, Object value)
    {
        Assert.notNull(key);
        Assert.notNull(value);
        // Putting an existing key replaces its value but keeps its position. For example, put a,
        // put b, put a leaves the order [a, b]. The previous value, or null, is returned.
        if (!keyOrder.contains(key)) keyOrder.add(key);
        return entries.put(key, value);
    }

    public Object remove(String key)
    {
        // Removing an absent key changes neither structure and returns null.
        keyOrder.remove(key);
        return entries.remove(key);
    }
    
    
    // Decodes an obfuscated string constant
    private static String decodeString(char[] charArray)
{
  // Each char is XORed in place with the key char at index ic % 5, and the result is interned.
  for ( int ic = 0, mc = charArray.length; ic < mc; ++ic )
  {
      charArray[ic] = (char)(charArray[ic]^("X:Yda".toCharArray()[ic%5]));
  }
  return new String(charArray).intern();
}

    private static char[] stringToChars(String s)
{
  char[] charArray = s.toCharArray();
  if ( charArray.length == 1 )
    charArray[0] ^= 'a';
  return charArray;
}
    
    /**
     * The assertion message used by setKeysOrder, set once at class load.
     */
    private static final String unsortedKeyMessage;
    
    static {
        unsortedKeyMessage = decodeString(stringToChars(""));
    }
}
