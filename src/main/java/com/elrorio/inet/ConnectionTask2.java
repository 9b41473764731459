/*
 * Runs a receive loop on an executor thread and lets a caller block until it ends. start submits
 * the task. await sets the overall timeout, waits on the finished lock, then rethrows any recorded
 * failure as an IOException. A message that passes the error check ends the loop. A server error
 * is recorded but the loop keeps receiving. A read timeout ends it only after the await timeout
 * has passed, and a connection error ends it at once.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.IOTools;
import com.elrorio.util.Timeout;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.ReadTimeoutException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

class ConnectionTask2 implements Runnable
{
	private final BooleanLock finished;
	private final MessageSession connector;
	private final ExecutorService executor;
	/**
	 * Written by the worker thread and read by the awaiting caller. It is never cleared, so a
	 * server error from an earlier round is rethrown even when a later round succeeds.
	 */
	private volatile Exception failure;
	/**
	 * Null until await is called, so read timeouts before then never end the loop.
	 */
	private volatile Timeout timeout;

	ConnectionTask2(MessageSession connector, ExecutorService executor)
	{
		Assert.notNull(connector);
		this.connector = connector;
		Assert.notNull(executor);
		this.executor = executor;
		finished = new BooleanLock(false);
	}

	public void start()
	{
		executor.submit(this);
	}

	public void await(long timeout) throws IOException
	{
		this.timeout = new Timeout(timeout);
		waitUntilDone();
		rethrowFailure();
	}

	public void run()
	{
		do
		{
			runOnce();
		}
		while (finished.isFalse());
	}

	public boolean hasFailed()
	{
		return failure != null;
	}

	private void runOnce()
	{
		try
		{
			sendNext();
			signalDone();
		}
		catch (ServerErrorException e)
		{
			recordFailure(e);
		}
		catch (ReadTimeoutException e)
		{
			recordTimeout(e);
		}
		catch (ConnectionException e)
		{
			recordConnectionError(e);
		}
	}

	private void waitUntilDone()
	{
		finished.waitUntilTrue();
	}

	private void signalDone()
	{
		finished.setValue(true);
	}

	private void recordFailure(ServerErrorException e)
	{
		failure = e;
	}

	// a read timeout only ends the task once the overall timeout has passed
	private void recordTimeout(ReadTimeoutException e)
	{
		if (timeout != null && timeout.isExceeded())
		{
			failure = e;
			signalDone();
		}
	}

	private void recordConnectionError(ConnectionException e)
	{
		failure = e;
		signalDone();
	}

	private void rethrowFailure() throws IOException
	{
		if (failure != null) throw IOTools.ioException(failure);
	}

	private void sendNext() throws ConnectionException, ServerErrorException
	{
		Message2 message = connector.receive();
		connector.checkError(message);
	}
}
