/*
 * Codec for IntMessage, whose whole payload is the count as one big-endian int.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;
import com.elrorio.util.io.primitive.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageCodec implements DataCodec<Message2>
{
	public Message2 read(InputStream is) throws IOException
	{
		int count = IntCodec.readBigEndianValue(is);
		return new IntMessage(count);
	}

	public void write(Message2 message, OutputStream os) throws IOException
	{
		// Casts without checking, so any other Message2 throws ClassCastException.
		IntCodec.writeBigEndianValue(((IntMessage) message).count, os);
	}
}
