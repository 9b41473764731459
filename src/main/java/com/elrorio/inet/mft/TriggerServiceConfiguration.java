/*
 * Holds the trigger service settings: an optional TriggersExecutionParameters with positive thread
 * and event-queue limits, plus a map of global trigger variables. The map must never be null,
 * which both the constructor and setter enforce, while the parameters may be null. The map is
 * stored and returned by reference, so changes a caller makes through getGlobalVariables are
 * visible in this object. The labels for each class's toString are built once at class load
 * through unmask and decode.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.SuppressObfuscation;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds configurable parameters related to the operation of the trigger service. It also contains the global trigger
 * variables.
 */
@SuppressObfuscation
public class TriggerServiceConfiguration implements Configuration
{
	/**
	 * May be null: the no-arg constructor leaves it unset and the setter accepts null; toString
	 * then appends the text "null".
	 */
	private TriggersExecutionParameters executionParameters;
	/**
	 * Never null; the same map object is kept, not a copy.
	 */
	private Map<String, String> globalVariables;

	/**
	 * Two labels, used by toString as prefixes for the parameters and the map.
	 */
	private static final String[] toStringLabels = {
		decode(unmask("")),
		decode(unmask("")),
	};


	public TriggerServiceConfiguration(TriggersExecutionParameters executionParameters, Map<String, String> globalVariables)
	{
		this.executionParameters = executionParameters;
		Assert.notNull(globalVariables);
		this.globalVariables = globalVariables;
	}


	public TriggerServiceConfiguration()
	{
		// Supplies an empty HashMap so a default-built configuration already meets the non-null
		// map rule.
		this(null, new HashMap<String, String>());
	}


	public TriggersExecutionParameters getExecutionParameters()
	{
		return executionParameters;
	}


	public void setExecutionParameters(TriggersExecutionParameters executionParameters)
	{
		this.executionParameters = executionParameters;
	}


	/**
	 * Returns the live map, so edits through it change this configuration directly.
	 */
	public Map<String, String> getGlobalVariables()
	{
		return globalVariables;
	}


	public void setGlobalVariables(Map<String, String> globalVariables)
	{
		Assert.notNull(globalVariables);
		this.globalVariables = globalVariables;
	}


	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Output order is label 0, parameters, label 1, map, then a closing brace.
		sb.append(toStringLabels[0]);
		sb.append(executionParameters);
		sb.append(toStringLabels[1]);
		sb.append(globalVariables);
		sb.append('}');
		return sb.toString();
	}


	// First step of decoding a string constant
	private static char[] unmask(String s)
	{
		char[] chars = s.toCharArray();
		// Only one-character inputs are changed, XORed with 0x56; others pass through.
		if (chars.length == 1)
		{
			chars[0] ^= 0x56;
		}
		return chars;
	}


	// XOR-decodes a string constant with a five-character key
	private static String decode(char[] chars)
	{
		// Key chosen by index modulo 5, repeating every five characters; the array is changed in
		// place and the result interned.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 22;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 86;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/**
	 * Limits on trigger execution; the checked constructor and setters reject values below 1, but
	 * the no-arg constructor leaves both fields at 0.
	 */
	@SuppressObfuscation
	public static class TriggersExecutionParameters
	{
		private int maxThreadCount;
		private int maxEventQueueSize;
		/**
		 * Index 3 is the thread-count assertion message, 0 the queue-size message, and 1 and 2 are
		 * toString prefixes.
		 */
		private static final String[] messageLabels = {
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
		};


		public TriggersExecutionParameters(int maxThreadCount, int maxEventQueueSize)
		{
			// Assert.greater against 0L rejects 0 and negatives, so 1 is the smallest accepted
			// thread count.
			Assert.greater(maxThreadCount, 0L, messageLabels[3]);
			this.maxThreadCount = maxThreadCount;
			Assert.greater(maxEventQueueSize, 0L, messageLabels[0]);
			this.maxEventQueueSize = maxEventQueueSize;
		}


		/**
		 * Leaves both limits at 0 without validation, so they stay 0 until the setters are called.
		 */
		public TriggersExecutionParameters()
		{
		}


		public int getMaxThreadCount()
		{
			return maxThreadCount;
		}


		public void setMaxThreadCount(int maxThreadCount)
		{
			Assert.greater(maxThreadCount, 0L, messageLabels[3]);
			this.maxThreadCount = maxThreadCount;
		}


		public int getMaxEventQueueSize()
		{
			return maxEventQueueSize;
		}


		public void setMaxEventQueueSize(int maxEventQueueSize)
		{
			// Same positive-value rule as the constructor, so a queue size of 0 is rejected here
			// too.
			Assert.greater(maxEventQueueSize, 0L, messageLabels[0]);
			this.maxEventQueueSize = maxEventQueueSize;
		}


		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();
			// Prints label 1, thread count, label 2, queue size and a closing brace.
			sb.append(messageLabels[1]);
			sb.append(maxThreadCount);
			sb.append(messageLabels[2]);
			sb.append(maxEventQueueSize);
			sb.append('}');
			return sb.toString();
		}


		// First step of decoding a string constant
		private static char[] unmask(String s)
		{
			// XORs only single-character inputs with 0x69; other lengths pass through unchanged.
			char[] chars = s.toCharArray();
			if (chars.length == 1)
			{
				chars[0] ^= 0x69;
			}
			return chars;
		}


		// XOR-decodes a string constant with a five-character key
		private static String decode(char[] chars)
		{
			// Same per-position XOR as the outer class, using this class's own five keys.
			for (int i = 0; i < chars.length; i++)
			{
				int key;
				switch (i % 5)
				{
					case 0:
						key = 65;
						break;
					case 1:
						key = 97;
						break;
					case 2:
						key = 86;
						break;
					case 3:
						key = 9;
						break;
					default:
						key = 105;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}
}
