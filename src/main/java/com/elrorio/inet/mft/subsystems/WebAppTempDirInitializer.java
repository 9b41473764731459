/*
 * Jetty lifecycle listener that, as a web app context starts, reapplies the context's own temp
 * directory when one attribute is unset.
 */
package com.elrorio.inet.mft.subsystems;

import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;

class WebAppTempDirInitializer
	extends NoOpLifeCycleListener {

	final JettyWebService owner;

	private static final String tempDirAttribute;

	static {
		// Decoded once when the class loads and then shared by all instances.
		tempDirAttribute = decode(prepare(""));
	}

	WebAppTempDirInitializer(JettyWebService owner) {
		super(owner, null);
		this.owner = owner;
	}

	public void lifeCycleStarting(LifeCycle cycle) {
		// The cast assumes the listener is added only to WebAppContext instances; any other
		// LifeCycle would throw ClassCastException here.
		ensureTempDirectory((WebAppContext) cycle);
	}

	private void ensureTempDirectory(WebAppContext context) {
		// Acts only when the attribute is absent and a temp directory is already set, and then
		// passes that same directory back through the setter instead of changing it.
		if (context.getAttribute(tempDirAttribute) == null) {
			if (context.getTempDirectory() != null) {
				context.setTempDirectory(context.getTempDirectory());
			}
		}
	}

	// The string constant is stored XOR-encoded; prepare and decode restore it.
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x41;
		}
		return chars;
	}

	/**
	 * Same scheme as AccountGroupDataService.decode, with its own five keys chosen by index mod 5.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 72;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 65;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
