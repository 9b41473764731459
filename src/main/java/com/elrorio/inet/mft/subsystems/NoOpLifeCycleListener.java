/*
 * A Jetty LifeCycle.Listener whose five callbacks do nothing; it holds the JettyWebService passed
 * at construction.
 */
package com.elrorio.inet.mft.subsystems;

import org.eclipse.jetty.util.component.LifeCycle;

class NoOpLifeCycleListener implements LifeCycle.Listener {
	final /* synthetic */ JettyWebService owner;

	private NoOpLifeCycleListener(JettyWebService owner) {
		this.owner = owner;
	}

	@Override
	public void lifeCycleStarting(LifeCycle event) {
	}

	@Override
	public void lifeCycleStarted(LifeCycle event) {
	}

	@Override
	public void lifeCycleFailure(LifeCycle event, Throwable cause) {
	}

	@Override
	public void lifeCycleStopping(LifeCycle event) {
	}

	@Override
	public void lifeCycleStopped(LifeCycle event) {
	}

	/* synthetic */ NoOpLifeCycleListener(JettyWebService owner, PlaceholderB x1) {
		// The second argument is ignored; construction goes through the private one-argument
		// constructor.
		this(owner);
	}
}
