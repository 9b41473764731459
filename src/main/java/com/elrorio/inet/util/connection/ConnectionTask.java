/*
 * Runs a loop that opens connections from a Connector and hands each one to the subclass's
 * onConnection until the task is canceled. Any failure in opening or handling a connection goes to
 * onError. onError logs it as a warning only while the task is not canceled, so failures that
 * follow cancellation are not logged. Both cancel and onDone close the connector.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;

public abstract class ConnectionTask
extends AbstractTask
{
	private Connector connector;

	private static final String logMessage = decode(toCharArray(""));
	
	public ConnectionTask(final Connector connector) {
		super();
		Assert.notNull(connector);
		this.connector = connector;
	}
	
	/**
	 * Return connector.
	 */
	public Connector getConnector() {
		return connector;
	}
	
	/**
	 * Cancel task and close connector.
	 */
	@Override
	public void cancel() {
		super.cancel();
		// Closing the connector may make a pending openConnection throw; onError then drops that
		// error once the task is canceled.
		connector.close();
	}

	/**
	 * Accept connections until the task is canceled.
	 */
	@Override
	protected void execute()
		throws Exception
	{
		while (canceled.isFalse()) {
			try {
				final var connection = connector.openConnection();
				onConnection(connection);
			}
			catch (final Throwable e) {
				onError(e);
			}
		}
	}

	/**
	 * Log connection error unless the task is canceled.
	 */
	@Override
	protected void onError(Throwable e) {
		if (canceled.isFalse()) {
			logConnectionError(e);
		}
	}

	/**
	 * Process connection
	 * @param connection to be processed
	 */
	protected abstract void onConnection(Connection connection);
	
	@Override
	protected void onDone() {
		super.onDone();
		// Releases the connector when the task finishes.
		connector.close();
	}

    protected void logConnectionError(Throwable e) {
		if (!logger.isLoggable(Level.WARNING)) {
			return;
		}

		logger.log(Level.WARNING, logMessage, e);
    }

	private static char[] toCharArray(String str) {
		var result = str.toCharArray();

		if (result.length == 1) {
			result[0] ^= 18;
		}

		return result;
	}

	private static java.lang.String decode(char[] ret) {
		int n = ret.length;
		int p = 0;

		while (n > p) {
			ret[p] = (char)(ret[p] ^ switch (p % 5) {
				case 0 -> 10;
				case 1 -> 41;
				case 2 -> 69;
				case 3 -> 30;
				default -> 18;
			});
			p++;
		}

		return new java.lang.String(ret).intern();
	}


}
