package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Class which reperesents FTP reply item which is based on number.
 */
public final class NumericItem extends BaseReply {

	private final long value;

	/**
	 * Constructor.
	 * 
	 * @param connectionContext
	 *            instance of <code>ConnectionContext</code> class.
	 * @param value
	 *            the long value based on which the new reply item is created.
	 */
	public NumericItem(ConnectionContext connectionContext, long value) {
		super(connectionContext);
		Assert.greaterOrEqual(value, 0L, strings[0] + value);
		this.value = value;
	}

	/**
	 * Returns long value associated with this reply item.
	 * 
	 * @return long value associeted.
	 */
	public long getValue() {
		return value;
	}

	public String getName() {
		return strings[2];
	}

	public String getParametersString() {
		return strings[1] + String.valueOf(value);
	}

	protected void accept(EventHandler lowvisitor) {
		((SessionEventHandler) lowvisitor).onSession(this);
	}

	private static char[] decodeChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 64;
		return ac;
	}

	private static String decodeString(char ac[]) {
		int i = ac.length;
		for (int j = 0; i > j; j++)
			ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 64 : '\032' : 'H' : '*' : '\027'));

		return (new String(ac)).intern();
	}

	private static final String strings[] = { decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
}
