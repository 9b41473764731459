/*
 * Carries an account name to an AccountRequestHandler and holds the Account that gets stored
 * through setAccount. Read getAccount only after dispatch, because it stays null until setAccount
 * runs. toString builds its text from two labels computed once in the static initializer by
 * stringToChars and decodeString.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public final class AccountRequest implements Request<AccountRequestHandler> {

	private final String name;
	/**
	 * Stays null until setAccount is called, and getAccount returns that null if nobody called it.
	 */
	private Account account;
	public static int counter;
	private static final String[] labels = new String[2];

	public AccountRequest(String name) {
		Assert.notNull(name);
		this.name = name;
	}

	public boolean accept(AccountRequestHandler handler, EventContext eventcontext) throws RequestException {
		// Passes back the handler's own boolean instead of a fixed value, unlike the other
		// requests in this package.
		return handler.visitAccountRequest(this, eventcontext);
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String getName() {
		return name;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		Assert.notNull(account);
		this.account = account;
	}

	public String toString() {
		// Produces label, name, a quote, label, the account and a closing brace; an unset account
		// prints as null.
		return labels[1] + name + '\'' + labels[0] + account + '}';
	}

	static  {
		labels[0] = decodeString(stringToChars(""));
		labels[1] = decodeString(stringToChars(""));
	}

	private static char[] stringToChars(String s) {
		char[] aca = s.toCharArray();
		// A one-character input is XORed here and then again with the index-0 key in decodeString.
		if (aca.length == 1)
				aca[0] ^= 31;
		return aca;
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString(char[] aca) {
		int i = aca.length;
		// The character at index j takes one of five keys chosen by j % 5, so indexes 0, 5 and 10
		// share a key. Interning makes equal results share one String instance.
		for (int j = 0; i > j; j++) {
			switch ((int) j % 5) {
			case 0:
				aca[j] ^= 52;
				break;
			case 1:
				aca[j] ^= 3;
				break;
			case 2:
				aca[j] ^= 87;
				break;
			case 3:
				aca[j] ^= 11;
				break;
			default:
				aca[j] ^= 31;
				break;
			}
			i = aca.length;
		}
		return new String(aca).intern();
	}
}
