package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ActiveSocketConnector
implements Connector
{
	private final InetAddress address;
	private final int port;
	private final InetAddress localAddress;
	private final int localPort;
	private final Integer receiveBufferSize;
	private final Integer sendBufferSize;
	private long timeout;

	private static final String[] messages = new String[] {
		/*  0 */ decodeString(prepareKey("")),
		/*  1 */ decodeString(prepareKey("")),
		/*  2 */ decodeString(prepareKey("")),
	};

	/**
	 * Create active socket connector.
	 * @param address remote host address
	 * @param port remote port
	 * @param localAddress local host address
	 * @param localPort local port
	 * @param timeout timeout
	 * @param receiveBufferSize receive buffer size
	 * @param sendBufferSize send buffer size
	 * @throws IllegalArgumentException if some of the arguments are invalid
	 */
	public ActiveSocketConnector(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, Integer receiveBufferSize, Integer sendBufferSize) {
		Assert.notNull(address);
		this.address = address;
		Assert.inRangeExclusive(port, 0L, 65536L, messages[2] + port);
		this.port = port;
		this.localAddress = localAddress;
		this.localPort = localPort;
		Assert.isTrue(receiveBufferSize == null || receiveBufferSize > 0, messages[1]);
		this.receiveBufferSize = receiveBufferSize;
		Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, messages[1]);
		this.sendBufferSize = sendBufferSize;
		
		setTimeout(timeout);
	}

	/**
	 * Create active socket connector.
	 * @param address remote host name or address
	 * @param port remote port
	 * @param localAddress local host name or address, may be null
	 * @param localPort local port
	 * @param timeout timeout
	 * @param receiveBufferSize receive buffer size
	 * @param sendBufferSize send buffer size
	 * @throws IllegalArgumentException if some of the arguments are invalid
	 * @throws UnknownHostException if can't resolve host names
	 */
	public ActiveSocketConnector(final String address, int port, final String localAddress, int localPort, long timeout, Integer receiveBufferSize, Integer sendBufferSize)
		throws UnknownHostException
	{
		this(
			InetAddress.getByName(address), port,
			localAddress == null ? null : InetAddress.getByName(localAddress), localPort,
			timeout, receiveBufferSize, sendBufferSize
		);
	}

	/**
	 * Create active socket connector. Host binding and timeout
	 * parameters will have default values.
	 * @param address remote host address
	 * @param port remote port
	 * @param receiveBufferSize receive buffer size
	 * @param sendBufferSize send buffer size
	 * @throws IllegalArgumentException if some of the arguments are invalid
	 */
	public ActiveSocketConnector(final InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize) {
		this(address, port, null, 0, 0L, receiveBufferSize, sendBufferSize);
	}

	/**
	 * Create active socket connector. Host binding and timeout
	 * parameters will have default values.
	 * @param address remote host name or address
	 * @param port remote port
	 * @param receiveBufferSize receive buffer size
	 * @param sendBufferSize send buffer size
	 * @throws IllegalArgumentException if some of the arguments are invalid
	 * @throws UnknownHostException if can't resolve host names
	 */
	public ActiveSocketConnector(final String address, int port, Integer receiveBufferSize, Integer sendBufferSize)
		throws IOException
	{
		this(InetAddress.getByName(address), port, receiveBufferSize, sendBufferSize);
	}
	
	/**
	 * Create active socket connector suitable for most cases. Host binding, timeout and buffer size
	 * parameters will have default values.
	 * @param address remote host name or address
	 * @param port remote port
	 * @throws IllegalArgumentException if some of the arguments are invalid
	 * @throws UnknownHostException if can't resolve host names
	 */
	public ActiveSocketConnector(final String address, int port)
		throws IOException
	{
		this(address, port, null, null);
	}
	
	public String getAddress() {
		return address.getHostAddress();
	}

	public int getPort() {
		return port;
	}

	public long getTimeout() {
		return timeout;
	}
	
	public void setTimeout(long timeout) {
		Assert.greaterOrEqual(timeout, 0L, messages[0]);
		this.timeout = timeout;
	}

	public Connection openConnection()
		throws IOException
	{
		final var socket = connect();
		return new SocketConnection(socket);
	}

	public void close() {
		// cannot be interrupted
	}
	
	private Socket connect()
		throws IOException
	{
		try {
			return connect(localPort);
		}
		catch (final BindException e) {
			// retry with 0 to get ephemeral port
			return connect(0);
		}
	}
	
	private Socket connect(int bindPort)
		throws IOException
	{
		final var socket = new Socket();
		socket.setReuseAddress(true);
		
		if (receiveBufferSize != null) {
			socket.setReceiveBufferSize(receiveBufferSize);
		}
		if (sendBufferSize != null) {
			socket.setSendBufferSize(sendBufferSize);
		}
		if (localAddress != null) {
			socket.bind(new InetSocketAddress(localAddress, bindPort));
		}
		
		// timeout parameter manages only connection timeout and not the
		// socket timeout which in the case of active connection is not set
		socket.connect(new InetSocketAddress(address, port), (int)timeout);
		return socket;
	}


	private static char[] prepareKey(String key) {
		final var result = key.toCharArray();

		if (result.length == 1) {
			result[0] ^= '&';
		}

		return result;
	}

	private static java.lang.String decodeString(char[] seed) {
		int n = seed.length;
		int c = 0;

		while (n > c) {
			seed[c] = (char)(seed[c] ^ switch (c % 5) {
				case 0 -> '^';
				case 1 -> '\b';
				case 2 -> 'h';
				case 3 -> '|';
				default -> '&';
			});
			c = c + 1;
		}

		return new java.lang.String(seed).intern();
	}

}
