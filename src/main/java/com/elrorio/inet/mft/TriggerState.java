/*
 * Records one trigger run: identity, trigger and event names, timing, progress through its actions
 * and a status code. cancel, completed and failed each stamp endTime and runtime before setting
 * the final status, while updateRuntime refreshes runtime for a run still in progress. The fields
 * that change during a run are volatile so another thread reading them sees the latest writes.
 * Equality and hashing rely on id alone.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;

public class TriggerState
{
	/**
	 * Status codes; only STATUS_RUNNING counts as cancelable.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_CANCELLED = 4;

	/**
	 * Sole basis of equals and hashCode, so two states with the same id are equal whatever their
	 * other fields hold.
	 */
	private long id;
	private String triggerName;
	private String eventClassName;
	private long startTime;
	/**
	 * endTime, runtime, currentAction, currentActionClassName and status are volatile because they
	 * are updated while the run is observed.
	 */
	private volatile long endTime;
	private volatile long runtime;
	private int totalActions;
	private volatile int currentAction;
	private volatile String currentActionClassName;
	private volatile int status;

	/**
	 * Ten toString labels, each used once in the order 1, 4, 0, 6, 3, 5, 8, 2, 9, 7.
	 */
	private static final String[] stateLabels = {
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
		decode(unmask("")),
	};


	public TriggerState(long id, String triggerName, String eventClassName, int totalActions)
	{
		// Starts the clock now, with end time and runtime 0, action 0 and an empty action class
		// name, in STATUS_RUNNING.
		this(id, triggerName, eventClassName, System.currentTimeMillis(), 0, 0, totalActions, 0, "", STATUS_RUNNING);
	}

	public TriggerState()
	{
		// All values zero or empty with status RUNNING; since startTime is 0, a later
		// updateRuntime yields the full current epoch milliseconds.
		this(0l, "", "", 0l, 0l, 0l, 0, 0, "", STATUS_RUNNING);
	}

	private TriggerState(long id, String triggerName, String eventClassName, long startTime, long endTime, long runtime, int totalActions, int currentAction, String currentActionClassName, int status)
	{
		this.id = id;
		// The three strings are checked for null, and the setters keep the same rule afterwards.
		Assert.notNull(triggerName);
		this.triggerName = triggerName;
		Assert.notNull(eventClassName);
		this.eventClassName = eventClassName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.runtime = runtime;
		this.totalActions = totalActions;
		this.currentAction = currentAction;
		Assert.notNull(currentActionClassName);
		this.currentActionClassName = currentActionClassName;
		this.status = status;
	}


	public long getId()
	{
		return id;
	}


	public void setId(long id)
	{
		this.id = id;
	}


	public String getTriggerName()
	{
		return triggerName;
	}


	public void setTriggerName(String triggerName)
	{
		Assert.notNull(triggerName);
		this.triggerName = triggerName;
	}


	public String getEventClassName()
	{
		return eventClassName;
	}


	public void setEventClassName(String eventClassName)
	{
		Assert.notNull(eventClassName);
		this.eventClassName = eventClassName;
	}


	public long getStartTime()
	{
		return startTime;
	}


	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}


	public long getEndTime()
	{
		return endTime;
	}


	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}


	public long getRuntime()
	{
		return runtime;
	}


	public void setRuntime(long runtime)
	{
		this.runtime = runtime;
	}


	public void updateRuntime()
	{
		// Measures to now without touching endTime, e.g. startTime 1000 and now 4500 give 3500.
		runtime = System.currentTimeMillis() - startTime;
	}


	public int getTotalActions()
	{
		return totalActions;
	}


	public void setTotalActions(int totalActions)
	{
		this.totalActions = totalActions;
	}


	public int getCurrentAction()
	{
		return currentAction;
	}


	public void setCurrentAction(int currentAction)
	{
		this.currentAction = currentAction;
	}


	public void nextAction(String className)
	{
		// The counter rises before the name is checked, so the first call from 0 gives action 1; a
		// null name fails the assertion after the increment has already happened.
		currentAction += 1;
		setCurrentActionClassName(className);
	}

	public String getCurrentActionClassName()
	{
		return currentActionClassName;
	}


	public void setCurrentActionClassName(String currentActionClassName)
	{
		Assert.notNull(currentActionClassName);
		this.currentActionClassName = currentActionClassName;
	}


	public int getStatus()
	{
		return status;
	}


	public void setStatus(int status)
	{
		this.status = status;
	}


	public void cancel()
	{
		// Does not check isCancelable, so calling it after completion overwrites endTime, runtime
		// and status.
		adjustTime();
		this.status = STATUS_CANCELLED;
	}

	public boolean isCancelled()
	{
		return status == STATUS_CANCELLED;
	}


	public void completed()
	{
		adjustTime();
		// Only completed clears the action name; cancel and failed keep it, showing where the run
		// stopped.
		currentActionClassName = "";
		this.status = STATUS_COMPLETED;
	}


	public void failed()
	{
		adjustTime();
		this.status = STATUS_FAILED;
	}

	public boolean isCancelable()
	{
		return status == STATUS_RUNNING;
	}


	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		TriggerState that = (TriggerState)o;

		return id == that.id;
	}


	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, e.g. id 0x1_00000002
		// gives 1 ^ 2 = 3.
		return (int)(id ^ (id >>> 32));
	}


	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Appends each label followed by its field, quoting the three string fields and ending
		// with a closing brace.
		sb.append(stateLabels[1]);
		sb.append(id);
		sb.append(stateLabels[4]);
		sb.append(triggerName);
		sb.append('\'');
		sb.append(stateLabels[0]);
		sb.append(eventClassName);
		sb.append('\'');
		sb.append(stateLabels[6]);
		sb.append(startTime);
		sb.append(stateLabels[3]);
		sb.append(endTime);
		sb.append(stateLabels[5]);
		sb.append(runtime);
		sb.append(stateLabels[8]);
		sb.append(totalActions);
		sb.append(stateLabels[2]);
		sb.append(currentAction);
		sb.append(stateLabels[9]);
		sb.append(currentActionClassName);
		sb.append('\'');
		sb.append(stateLabels[7]);
		sb.append(status);
		sb.append('}');
		return sb.toString();
	}


	private void adjustTime()
	{
		// runtime is taken from the same endTime value, so it always equals endTime - startTime,
		// e.g. start 2000 and end 9500 give 7500.
		endTime = System.currentTimeMillis();
		runtime = endTime - startTime;
	}


	// First step of decoding a string constant
	private static char[] unmask(String s)
	{
		char[] chars = s.toCharArray();
		// Only one-character inputs are changed, XORed with 0x61.
		if (chars.length == 1)
		{
			chars[0] ^= 0x61;
		}
		return chars;
	}


	// XOR-decodes a string constant with a five-character key
	private static String decode(char[] chars)
	{
		// Key picked by index modulo 5, repeating every five characters; the array is changed in
		// place and the result interned.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 106;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
