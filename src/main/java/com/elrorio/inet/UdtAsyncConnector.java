/*
 * Accepts incoming UDT connections as a service. actualStart binds a UDTServerSocket on the
 * configured address and local id, records the address the socket actually uses, and submits this
 * object to the executor. The executor's run loop then accepts sockets and reports each one to the
 * listener context as a UdtSocketConnection. actualStop shuts the server socket down. An error
 * from accepting ends the loop and is reported, while an error handing over one socket is reported
 * and accepting continues.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.net.AsyncConnector;
import com.elrorio.util.net.SyncRawConnection;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.util.concurrent.ExecutorService;

import udt.UDPEndPoint;
import udt.UDTServerSocket;
import udt.UDTSocket;

public class UdtAsyncConnector extends AbstractService<AsyncConnector.Listener<SyncRawConnection>>
        implements AsyncConnector<SyncRawConnection>, Runnable
{

	//region Fields
	private final TransportAddress address;
	private final long localId;
	private final ExecutorService executor;

	private UDTServerSocket serverSocket;
	private TransportAddress boundAddress;
	//endregion

	//region Constructor
	public UdtAsyncConnector(TransportAddress address, long localId, ExecutorService executor)
	{
		Assert.notNull(address);
		this.address = address;
		// localId must be greater than zero, so for example 0 is rejected here.
		Assert.greater(localId, 0L, strings[0]);
		this.localId = localId;
		Assert.notNull(executor);
		this.executor = executor;
	}
	//endregion

	//region AsyncConnector implementation
	public TransportAddress getBoundAddress()
	{
		// This stays null until actualStart has run.
		return boundAddress;
	}
	//endregion

	//region Service implementation
	public void run()
	{
		int mode = UdtConnectionFactory.debugFlag;
		try
		{
			while (isStarted())
			{
				// accept blocks until a peer connects. An exception from it leaves the loop and is
				// passed to context.onError.
				UDTSocket socket = serverSocket.accept();
				handleAccepted(socket);
				if (mode != 0) break;
			}
		}
		catch (Exception e)
		{
			context.onError(this, e);
		}
	}

	@Override
	public String toString()
	{
		return strings[4] + address + strings[3] + executor + strings[2] + serverSocket + strings[1] + boundAddress + '}';
	}
	//endregion

	//region Template methods
	@Override
    protected void actualStart() throws Exception
	{
        UDPEndPoint endPoint = new UDPEndPoint(address.asInetAddress(), address.getPort(), localId);
        serverSocket = new UDTServerSocket(endPoint);
		final UDTServerSocket thisServerSocket = serverSocket;
        // The address is read from the endpoint after binding, so it reports what the socket uses
        // rather than the requested address.
        boundAddress = new TransportAddress(
                thisServerSocket.getEndpoint().getLocalAddress(),
                thisServerSocket.getEndpoint().getLocalPort()
        );
        // Submitting last ensures serverSocket and boundAddress are already set when run starts on
        // the executor thread.
        executor.submit(this);
    }

    @Override
    protected void actualStop()
	{
		serverSocket.shutDown();
    }


	//endregion

	//region Functions
	private void handleAccepted(UDTSocket socket)
	{
		try
		{
			// Each accepted socket is wrapped separately. A failure here is reported without
			// stopping the accept loop.
			context.onConnection(this, new UdtSocketConnection(socket));
		}
		catch (Exception e)
		{
			context.onError(this, e);
		}
	}

	// Prepares an obfuscated string constant for decoding
	private static char[] toChars(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x62;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a rotating key
	private static String decode(char[] chars)
	{
		// The key cycles through five values. For example, index 8 gives 8 % 5 = 3, which selects
		// key 114.
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 14;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 98;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	//endregion

	private static final String[] strings = {
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))
	};;
}
