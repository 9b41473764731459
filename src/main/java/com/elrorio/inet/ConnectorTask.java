/*
 * Handles each connection the connector produces. It wraps the connection in a
 * ConnectionEventContext, announces it with a ProtocolEvent, and queues a ConnectionTaskRunner for
 * it on the shared executor. cancel also stops that executor.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

public class ConnectorTask extends ConnectionTask
{

	//region Fields
	private final String target;
	private final EventContext eventContext;
	private final TaskExecutor executor;
	//endregion

	//region Constructor
	public ConnectorTask(Connector connector, String target, EventContext eventContext,
						 TaskExecutor executor)
	{
		super(connector);

		Assert.notNull(target);
		this.target = target;
		Assert.notNull(eventContext);
		this.eventContext = eventContext;
		Assert.notNull(executor);
		this.executor = executor;
	}
	//endregion

	//region ConnectionTask implementation
	public void cancel()
	{
		super.cancel();
		// Stopping the executor affects every runner it was given, not just runners for one
		// connection.
		executor.stop();
	}

	@Override
	protected void onConnection(Connection connection)
	{
		ConnectionEventContext connectionEventContext =
				new ConnectionEventContext(eventContext, connection, true);


		ProtocolEvent protocolEvent = new ProtocolEvent(eventContext, connectionEventContext);
		// The dispatch happens before the runner is queued, so handlers see the new context before
		// any of its events are read.
		protocolEvent.dispatch();


		ConnectionTaskRunner connectionTaskRunner =
				new ConnectionTaskRunner(connectionEventContext, target);

		executor.addTask(connectionTaskRunner);
	}
	//endregion

}
