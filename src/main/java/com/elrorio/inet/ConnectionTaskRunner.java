/*
 * Runs one connection as a task. onStart dispatches a named event and then completes a simple
 * event for the connection. execute reads and dispatches events until the task is cancelled or the
 * connection closes. onDone and cancel both disconnect. The canceled flag inherited from
 * AbstractTask is shared by cancel, shouldContinue and the read loop.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionTaskRunner extends AbstractTask
{
	//region Fields

	private final ConnectionContext connection;
	private final String target;
	private final Logger logger;
	//endregion

	//region Constructor
	public ConnectionTaskRunner(ConnectionContext connection, String target)
	{
		Assert.notNull(connection);
	    this.connection = connection;
		Assert.notNull(target);
		this.target = target;

		// Reading strings here works even though the array is declared last, because static
		// initialization finishes before any instance is constructed.
		logger = Logger.getLogger(strings[1]);
	}
	//endregion


	public ConnectionContext getConnection()
	{
		return connection;
	}

	public void cancel()
	{
		// Locking on canceled makes the check and the cancel one step. Concurrent callers
		// therefore run super.cancel and disconnect only once.
		synchronized (canceled)
		{
			if(canceled.isTrue())
			{
				return;
			}

			super.cancel();

			connection.disconnect();
		}
	}

	@Override
	protected void onStart()
    {
	    NamedEvent named = new NamedEvent(connection, target);
	    named.dispatch();
	    try
	    {
		    SimpleEvent simple = new SimpleEvent(connection);
		    // If completion throws HandleException, the runner cancels itself, which disconnects,
		    // and shouldContinue returns false afterwards.
		    simple.complete();
	    }
	    catch (HandleException ignored)
	    {
		    cancel();
	    }
	}

	@Override
	protected void execute() throws Exception
	{
		// The loop is re-checked before every read, so it stops once the task is cancelled or the
		// connection is closed. An exception from readNext ends execute.
		while(shouldContinue())
		{
			NamedEvent2 event = readNext();
            event.dispatch();
		}
	}

	@Override
	protected void onDone()
	{
		super.onDone();
		connection.disconnect();
	}

	@Override
	protected void onError(Throwable e)
	{
		// Errors are logged only while the task would still continue. Errors that arrive after a
		// cancel or a close are dropped without logging.
		if(shouldContinue())
		{
			logger.log(Level.SEVERE, strings[0], e);
		}
	}

	//region Functions
	private boolean shouldContinue()
	{
		return canceled.isFalse() && !connection.isClosed();
	}

	protected NamedEvent2 readNext() throws HandleException
	{
		// Each call dispatches a new HandlerEvent for the connection and returns the event that
		// the dispatch produced.
		return new HandlerEvent(connection).dispatch().getEvent();
	}

	// Prepares an obfuscated string constant for decoding
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x13;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a rotating key
	private static String decode(char[] chars)
	{
		// The key comes from index mod 5, so for example index 3 XORs with 57. A one-char input
		// was already XORed with 0x13 by toChars.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 114;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 19;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

    //endregion

    private static final String[] strings = {
		    decode(toChars("")), decode(toChars(""))
    };;
}
