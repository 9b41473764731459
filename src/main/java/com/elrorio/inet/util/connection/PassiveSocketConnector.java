package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class PassiveSocketConnector
implements Connector
{
	private final static int BACK_LOG = 5;

	private final ServerSocket server;
	private final Integer sendBufferSize;

	private static final String invalidBufferSizeMessage = decodeString(prepareKey(""));

	/**
	 * Create passive socket connector bound to the specified local address.
	 * @param address local address to bind to
	 * @param port local port to listen on
	 * @param receiveBufferSize receive buffer size
	 * @param sendBufferSize send buffer size
	 * @throws IllegalArgumentException if some of the arguments are invalid
	 * @throws IOException if an I/O error occurs when creating the socket
	 */
	public PassiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize)
		throws IOException
	{
		Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, invalidBufferSizeMessage);
		 this.sendBufferSize = sendBufferSize;
		server = new ServerSocket();
		if (receiveBufferSize != null) {
			server.setReceiveBufferSize(receiveBufferSize);
		}
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port), BACK_LOG);
	}

	/**
	 * Create passive socket connector bound to the specified local address.
	 * @param address local host name or address to bind to
	 * @param port local port to listen on
	 * @param receiveBufferSize receive buffer size
	 * @param sendBufferSize send buffer size
	 * @throws IllegalArgumentException if some of the arguments are invalid
	 * @throws UnknownHostException if can't resolve host names
	 * @throws IOException if an I/O error occurs when creating the socket
	 */
	public PassiveSocketConnector(String address, int port, Integer receiveBufferSize, Integer sendBufferSize)
		throws IOException
	{
		this(InetAddress.getByName(address), port, receiveBufferSize, sendBufferSize);
	}
	
	/**
	 * Return local address the server socket is bound to.
	 */
	public String getAddress() {
		return server.getInetAddress().getHostAddress();
	}

	/**
	 * Return local port the server socket listens on.
	 */
	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * Return socket timeout. This finally translates to get socket timeout.
	 * @throws IOException if an I/O error occurs when getting the socket timeout
	 * @see ServerSocket#getSoTimeout()
	 */
	public long getTimeout()
		throws IOException
	{
		return server.getSoTimeout();
	}

	/**
	 * Set socket timeout. This finally translates to set socket timeout.
	 * @throws IOException if there is an error in the underlying protocol
	 * @see ServerSocket#setSoTimeout(int timeout)
	 */
	public void setTimeout(long timeout)
		throws IOException
	{
		server.setSoTimeout((int) timeout);
	}
	
	public Connection openConnection()
		throws IOException
	{
		final Socket socket = server.accept();
    	if (sendBufferSize != null) {
    		socket.setSendBufferSize(sendBufferSize);
    	}
		return new SocketConnection(socket);
	}

	public void close() {
		try {
			server.close();
		}
		catch (final Exception e) {
			// ignored
		}
	}
	
	/**
	 * Finalize connector. Free allocated resources.
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		close();
		super.finalize();
	}


	private static char[] prepareKey(String key) {
		final var result = key.toCharArray();

		if (result.length == 1) {
			result[0] ^= 'p';
		}

		return result;
	}

	private static java.lang.String decodeString(char[] seed) {
		int n = seed.length;
		int c = 0;

		while (n > c) {
			seed[c] = (char)(seed[c] ^ switch (c % 5) {
				case 0 -> 'c';
				case 1 -> 'L';
				case 2 -> 'R';
				case 3 -> 'M';
				default -> 'p';
			});
			c = c + 1;
		}

		return new java.lang.String(seed).intern();
	}


}
