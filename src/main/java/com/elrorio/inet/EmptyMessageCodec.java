/*
 * Codec for payload-free messages: read consumes no bytes and returns a new EmptyMessage, and
 * write emits nothing.
 */
package com.elrorio.inet;

import com.elrorio.util.io.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec implements DataCodec<Message2>
{
	public Message2 read(InputStream is) throws IOException
	{
		return new EmptyMessage();
	}

	public void write(Message2 message, OutputStream os) throws IOException
	{
		// nop
	}
}
