/*
 * Converts TextValuesItem replies to and from a stream as a name, a text token and up to two
 * optional long values. Every CommandIo call gets strings[1] as its string argument. The order of
 * writes in write matches the order of reads in read.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextValuesCodec implements ReplyCodec {

	public String getName() {
		return strings[2];
	}

	public Class getReplyClass() {
		return TextValuesItem.class;
	}

	public String getCommand() {
		return strings[0];
	}

	public boolean isMultiline() {
		return true;
	}

	public void write(BaseReply resultitem, OutputStream outputstream) throws IOException {
		// A reply other than a TextValuesItem throws ClassCastException here.
		TextValuesItem item = (TextValuesItem) resultitem;
		CommandIo.writeToken(getName(), strings[1], false, false, outputstream);
		CommandIo.writeToken(item.getText(), strings[1], true, true, outputstream);
		// A null value is left out completely, so between zero and two value tokens follow the
		// text; for example, first=null and second=5 writes only "5" after the text.
		if (item.getFirstValue() != null)
			CommandIo.writeToken(item.getFirstValue().toString(), strings[1], false, true, outputstream);
		if (item.getSecondValue() != null)
			CommandIo.writeToken(item.getSecondValue().toString(), strings[1], false, true, outputstream);
	}

	public BaseReply read(ConnectionContext connectioncontext, InputStream inputstream) throws IOException {
		String s = CommandIo.readToken(inputstream, false, strings[1]);
		if (!s.equalsIgnoreCase(getName()))
			return null;
		// The text is read with the two-argument overload, and the values are read with the
		// three-argument one, matching the different flags used in write.
		String s1 = CommandIo.readToken(inputstream, strings[1]);
		String s2 = CommandIo.readToken(inputstream, false, strings[1]);
		String s3 = CommandIo.readToken(inputstream, false, strings[1]);
		// Both tokens give (text, s2, s3). A single token goes into the second slot with the first
		// left null, so "5" reads back as (text, null, 5). Tokens that are not numbers throw
		// NumberFormatException.
		if (s2 != null && s3 != null)
			return new TextValuesItem(connectioncontext, s1, new Long(s2), new Long(s3));
		if (s2 != null) {
			return new TextValuesItem(connectioncontext, s1, null, new Long(s2));
		} else
			return new TextValuesItem(connectioncontext, s1, null, null);
	}

	private static char[] decodeChars(String s) {
		char ac[] = s.toCharArray();
		if (ac.length == 1)
			ac[0] ^= 93;
		return ac;
	}

	private static String decodeString(char ac[]) {
		int i = ac.length;
		for (int j = 0; i > j; j++)
			ac[j] = (char) (ac[j] ^ (j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 93 : '\u006C' : '\025'
					: '\b' : '@'));

		return (new String(ac)).intern();
	}

	private static final String strings[] = {
			decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };
}
