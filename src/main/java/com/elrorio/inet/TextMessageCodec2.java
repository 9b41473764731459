/*
 * Reads text up to the configured delimiter, using the DelimitedReader base, into a
 * StringMessage2. write always throws UnsupportedOperationException, so this codec only reads.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextMessageCodec2 extends DelimitedReader implements DataCodec<VisitableMessage>
{
	public TextMessageCodec2(String delimiter)
	{
		super(delimiter);
	}

	public VisitableMessage read(InputStream is) throws IOException
	{
		return new StringMessage2(readUntilDelimiter(is));
	}

	public void write(VisitableMessage message, OutputStream os) throws IOException
	{
		throw new UnsupportedOperationException();
	}
}
