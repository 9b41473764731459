/*
 * Connects a recent-triggers panel to reload and kill operations for one fixed domain. Reload and
 * kill requests from the panel start the matching operation; a completed reload pushes the
 * resulting TriggerState array into the panel, and a completed kill starts a fresh reload so the
 * list reflects the change. Failure callbacks do nothing. The panel is remembered from the most
 * recent request, so a request must come before any completion callback.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.inet.mft.TriggerState;
import com.elrorio.util.Assert;

public class RecentTriggersController implements RecentTriggersPanel.Listener, ReloadTriggerStatesOperation.Listener, KillTriggerOperation.Listener {

	private final String domainName;
	private final ReloadTriggerStatesOperation reloadOperation;
	private final KillTriggerOperation killOperation;
	private RecentTriggersPanel panel;

	public RecentTriggersController(String domainName, ReloadTriggerStatesOperation reloadOperation, KillTriggerOperation killOperation) {
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(reloadOperation);
		this.reloadOperation = reloadOperation;
		Assert.notNull(killOperation);
		this.killOperation = killOperation;
	}

	public void onReload(RecentTriggersPanel panel) {
		// The panel is stored so onCompleted knows where to deliver the states; with several
		// panels, the latest caller receives them.
		this.panel = panel;
		reloadOperation.start(this, domainName);
	}

	public void onKill(RecentTriggersPanel panel, long triggerId) {
		this.panel = panel;
		killOperation.start(this, domainName, triggerId);
	}

	public void onCompleted(ReloadTriggerStatesOperation operation, TriggerState[] result) {
		panel.setStates(result);
	}

	public void onBroken(ReloadTriggerStatesOperation operation) {
	}

	public void onCompleted(KillTriggerOperation operation) {
		// After a kill, the list is reloaded rather than edited locally, so the panel receives the
		// server's current states.
		reloadOperation.start(this, domainName);
	}

	public void onBroken(KillTriggerOperation operation) {
	}
}
