/*
 * Carries a name that must pass Assert.isValidString to a MailboxRequestHandler's
 * handleChallengeLookup. The Challenge result is stored through setChallenge, and getChallenge
 * returns null until then.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.transport.web.accounts.password.Challenge;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ChallengeRequest2 implements Request<MailboxRequestHandler> {

	private String name;

	public ChallengeRequest2(String name) {
		Assert.isValidString(name);
		this.name = name;
	}

	public boolean accept(MailboxRequestHandler handler, EventContext context) {
		handler.handleChallengeLookup(this, context);
		// Returns true whatever the handler did, without checking that a challenge was set.
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public Challenge getChallenge() {
		return challenge;
	}

	/**
	 * Accepts null, unlike the name, which the constructor checks.
	 */
	public void setChallenge(Challenge challenge) {
		this.challenge = challenge;
	}

	private Challenge challenge;
}
