/*
 * Reads text up to the delimiter and splits it on spaces, keeping double-quoted sections whole,
 * into a StringPair; write is unsupported.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuotedPairMessageCodec extends DelimitedReader implements DataCodec<VisitableMessage>
{
	public QuotedPairMessageCodec(String delimiter)
	{
		super(delimiter);
	}

	public VisitableMessage read(InputStream is) throws IOException
	{
		String s = readUntilDelimiter(is);
		String[] ss = StringTools.splitQuoted(s, " ", '"', '"', false);
		// Fewer than two parts makes this indexing throw ArrayIndexOutOfBoundsException; any parts
		// after the second are ignored.
		return new StringPair(ss[0], ss[1]);
	}

	public void write(VisitableMessage message, OutputStream os) throws IOException
	{
		throw new UnsupportedOperationException();
	}
}
