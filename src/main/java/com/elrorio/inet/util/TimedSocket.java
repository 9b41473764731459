/*
 * Opens a TCP socket to a remote address and gives up after a time limit, optionally binding a
 * local address, setting buffer sizes or going through an HTTP or SOCKS5 proxy. Each public
 * getSocket checks a version string from a system property and picks one of two paths. One path
 * starts a SocketThread to do the connect and a SleepThread to count down, then spins until either
 * of them sets the sleeper's stop flag. The other path connects in the caller's thread through
 * reflective calls, or through the proxy helper directly. String literals are kept in per-class
 * tables that a static block builds once at class load.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Timed socket class
 */
public class TimedSocket
{
    /**
     * Lookup table for the property name, version prefixes, reflective class and method names and
     * messages used below; built by the static block, so code reads it only by fixed index.
     */
    private static final String[] encodedStrings;

    /**
     * Local-binding variant with no buffer sizes: the fallback gets 0 for both sizes and the
     * thread path keeps SocketThread's -1 defaults, so neither path changes the socket buffers.
     */
    public static Socket getSocket(InetAddress inet, int port, InetAddress local,
                                   int localPort, long timeout)
            throws IOException
    {
        // run the socket creating code in a separate thread
        // so that the caller can stop waiting once the timeout
        // has been reached

        SocketThread sThread = null;
        Socket socket = null;

        // The property named by entry 2 decides the path; its value goes only to
        // versionWithThreads.
        String version = System.getProperty(encodedStrings[2]);
        if (versionWithThreads(version))
        {
            // create a new thread which will consume the connection call
            sThread = new SocketThread(inet, port, local, localPort, timeout);
            socket = waitForANewSocket(timeout, sThread);
            sThread = null;
        }
        else
        {
            // Fallback: connects synchronously in the caller's thread, passing the timeout to a
            // reflective timed connect instead of racing two threads.
            socket = createSpecialSocket(inet, port, timeout, 0, 0, local,
                                         localPort);
        }

        return socket;
    }

    /**
     * Returns true only when the version starts with one of four prefixes (entries 4 to 7), which
     * sends callers down the two-thread path.
     */
    private static boolean versionWithThreads(String version)
    {
        boolean result = false;
        if (version.startsWith(encodedStrings[7]) ||
            version.startsWith(encodedStrings[6]) ||
            version.startsWith(encodedStrings[5]) ||
            version.startsWith(encodedStrings[4]))
        {
            result = true;
        }
        return result;
    }

    /**
     * Same as the local-binding variant, but positive sendBuffer and receiveBuffer values are
     * applied after the connect; 0 or negative values leave the defaults.
     */
    public static Socket getSocket(InetAddress inet, int port, InetAddress local,
                                   int localPort, long timeout, int sendBuffer, int receiveBuffer)
            throws IOException
    {
        // run the socket creating code in a separate thread
        // so that the caller can stop waiting once the timeout
        // has been reached

        SocketThread sThread = null;
        Socket socket = null;

        String version = System.getProperty(encodedStrings[2]);
        if (versionWithThreads(version))
        {
            // create a new thread which will consume the connection call
            sThread = new SocketThread(inet, port, local, localPort, timeout,
                                       sendBuffer, receiveBuffer);
            socket = waitForANewSocket(timeout, sThread);
            sThread = null;
        }
        else
        {
            socket = createSpecialSocket(inet, port, timeout, sendBuffer,
                                         receiveBuffer, local, localPort);
        }
        return socket;
    }

    /**
     * No local binding: the fallback gets a null local address and port 0, so createSpecialSocket
     * skips its bind step.
     */
    public static Socket getSocket(InetAddress inet, int port, long timeout)
            throws IOException
    {
        // run the socket creating code in a separate thread
        // so that the caller can stop waiting once the timeout
        // has been reached

        SocketThread sThread = null;
        Socket socket = null;

        String version = System.getProperty(encodedStrings[2]);
        if (versionWithThreads(version))
        {
            // create a new thread which will consume the connection call
            sThread = new SocketThread(inet, port, timeout);
            socket = waitForANewSocket(timeout, sThread);
            sThread = null;
        }
        else
        {
            socket =
                    createSpecialSocket(inet, port, timeout, 0, 0, null, 0);
        }

        return socket;
    }

    /**
     * Runs one SocketThread against a SleepThread of the same timeout and turns the outcome into a
     * socket, the thread's recorded IOException, or an InterruptedIOException when time ran out
     * first.
     */
    private static Socket waitForANewSocket(long timeout, SocketThread sThread)
            throws IOException
    {
        Socket socket = null;
        long lTimeout = timeout;

        // timer thread that signals when the timeout has passed
        SleepThread sleeper = new SleepThread(false, lTimeout);
        // Must come before sThread.start(), because run() ends by calling setStop on this sleeper
        // and would find it unset otherwise.
        sThread.setSleepThread(sleeper);

        sThread.start();
        sleeper.start();

        // Spins until the stop flag turns true, either because the sleeper's delay elapsed or
        // because SocketThread finished and called setStop.
        while (sleeper.getStop() == false)
        {
        }

        // Checked in this order, so a socket wins over an error; if neither is set, the sleeper
        // stopped first and the result is a timeout.
        if (sThread.isConnected())
        {
            socket = sThread.getSocket();
            sThread = null;
            return socket;
        }
        else if (sThread.isError())
        {
            IOException e = sThread.getException();
            sThread.setRunning(false);
            sThread = null;
            throw e;
        }
        else
        {
            // Clearing running makes SocketThread leave its retry loop at the next check; a
            // connect attempt already blocked inside new Socket is not cut short by this flag.
            sThread.setRunning(false);
            sThread = null;
            // The timeout value sits between entries 1 and 0, e.g. a timeout of 3000 puts "3000"
            // between the two strings.
            throw new InterruptedIOException(encodedStrings[1] + lTimeout
                                             + encodedStrings[0]);
        }
    }

    /**
     * Buffered variant without local binding; only positive sizes are applied on either path.
     */
    public static Socket getSocket(InetAddress inet, int port, long timeout,
                                   int sendBuffer, int receiveBuffer)
            throws IOException
    {
        // run the socket creating code in a separate thread
        // so that the caller can stop waiting once the timeout
        // has been reached

        SocketThread sThread = null;
        Socket socket = null;

        String version = System.getProperty(encodedStrings[2]);
        if (versionWithThreads(version))
        {
            // create a new thread which will consume the connection call
            sThread = new SocketThread(inet, port, timeout, sendBuffer,
                                       receiveBuffer);
            socket = waitForANewSocket(timeout, sThread);
            sThread = null;
        }
        else
        {
            socket = createSpecialSocket(inet, port, timeout, sendBuffer,
                                         receiveBuffer, null, 0);
        }

        return socket;
    }

    /**
     * Proxy variant. proxyType selects the proxy helper inside SocketThread.getSocketUsingProxy,
     * and timeout bounds both the wait and the proxy connect.
     */
    public static Socket getSocket(String host, int port, long timeout,
                                   String proxyHost, int proxyPort, String proxyUsername,
                                   String proxyPassword, String proxyType)
            throws IOException
    {
        // run the socket creating code in a separate thread
        // so that the caller can stop waiting once the timeout
        // has been reached

        SocketThread sThread = null;
        Socket socket = null;

        String version = System.getProperty(encodedStrings[2]);
        if (versionWithThreads(version))
        {
            try
            {
                // If the name cannot be resolved here, the catch builds the thread from the raw
                // host string instead, and the proxy is then asked for that name.
                InetAddress inet = InetAddress.getByName(host);
                // create a new thread which will consume the connection call
                sThread = new SocketThread(inet, port, timeout, proxyHost,
                                           proxyPort, proxyUsername, proxyPassword,
                                           proxyType);
            }
            catch (Exception e)
            {
                // create a new thread which will consume the connection call
                sThread = new SocketThread(host, port, timeout, proxyHost,
                                           proxyPort, proxyUsername, proxyPassword,
                                           proxyType);
            }

            socket = waitForANewSocket(timeout, sThread);
            sThread = null;
        }
        else
        {
            SocketThread sTest;
            // This path has no fallback: a host that cannot be resolved throws straight out of
            // getSocket.
            InetAddress inet = InetAddress.getByName(host);
            sTest = new SocketThread(inet, port, timeout, proxyHost, proxyPort,
                                     proxyUsername, proxyPassword, proxyType);
            try
            {
                // Runs synchronously in the caller's thread; the only time bound here is the
                // timeout handed to the proxy's connect.
                socket = sTest.getSocketUsingProxy();
                if (socket == null)
                {
                    throw new Exception(encodedStrings[3]);
                }
            }
            catch (Exception e)
            {
                // Every failure, including the null-socket case, becomes an IOException carrying
                // only the message, so the original exception type is lost.
                throw new IOException(e.getMessage());
            }
        }
        return socket;
    }

    /**
     * The name lookup happens before any timing starts, so DNS time is not counted against
     * timeout.
     */
    public static Socket getSocket(String host, int port, long timeout)
            throws IOException
    {
        return getSocket(InetAddress.getByName(host), port, timeout);
    }

    public static Socket getSocket(String host, int port, long timeout,
                                   int sendBuffer, int receiveBuffer)
            throws IOException
    {
        return getSocket(InetAddress.getByName(host), port, timeout, sendBuffer,
                         receiveBuffer);
    }

    /**
     * Reflective timed connect: makes an unconnected socket from the class named by entry 9,
     * builds address objects with a two-argument constructor (entry 11 type and int), optionally
     * binds, then calls the entry 10 method with the remote address and an int timeout.
     */
    private static Socket createSpecialSocket(InetAddress inet, int port,
                                              long timeout, int sendBuffer, int receiveBuffer,
                                              InetAddress local, int localPort)
            throws IOException
    {
        Socket socket;
        try
        {
            Class socketClass = Class.forName(encodedStrings[9]);
            // Uses the no-argument constructor, so the socket starts unconnected and is cast to
            // Socket for the buffer calls later.
            socket = (Socket) socketClass.newInstance();

            Class addressParamClass = Class.forName(encodedStrings[13]);
            Class[] timeoutParamTypes = new Class[]{addressParamClass, int.class};

            Class[] sAClParamTypes = new Class[]{
                Class.forName(encodedStrings[11]),
                                                 int.class};
            Class socketAddressClass = Class.forName(encodedStrings[8]);
            Constructor socketAddressConstructor = socketAddressClass
                    .getConstructor(sAClParamTypes);

            Object local_saddress = null;
            Object remote_saddress = null;
            // One argument array is reused: first for the local address, then overwritten for the
            // remote one.
            Object[] sAClOPs = new Object[2];

            // Binding happens only when a local address is given; localPort is boxed and passed as
            // it is.
            if (local != null)
            {
                sAClOPs[0] = local;
                sAClOPs[1] = new Integer(localPort);
                local_saddress = socketAddressConstructor.newInstance(sAClOPs);
                // apply the local address to the socket
                Method m = (socketClass.getMethod(encodedStrings[12],
                                                  new Class[]{addressParamClass}));
                m.invoke(socket, new Object[]{local_saddress});
            }

            sAClOPs[0] = inet;
            sAClOPs[1] = new Integer(port);
            remote_saddress = socketAddressConstructor.newInstance(sAClOPs);

            Method conn = socketClass.getMethod(encodedStrings[10],
                                                timeoutParamTypes);
            // The long timeout is cast to int, which keeps only the low 32 bits: 5000L stays 5000,
            // but 4294967306L (2^32 + 10) becomes 10.
            Object[] conn_seq_obj =
                    new Object[]{remote_saddress, new Integer((int) timeout)};
            conn.invoke(socket, conn_seq_obj);
            // Buffer sizes are set after the connect and only when positive.
            if (sendBuffer > 0)
            {
                socket.setSendBufferSize(sendBuffer);
            }
            if (receiveBuffer > 0)
            {
                socket.setReceiveBufferSize(receiveBuffer);
            }
        }
        catch (Exception e)
        {
            // Reflection and connect failures alike are rethrown as IOException with just the
            // message.
            throw new IOException(e.getMessage());
        }

        return socket;
    }

    /**
     * A one-character input is XORed with a fixed character; longer inputs pass through unchanged
     * to decodeString.
     */
    private static char[] decodeChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 'j';
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        // Each character is XORed with the key character at i % 5, so the key repeats every five
        // characters; index 7, for example, uses key position 2. The result is interned.
        for (int i = 0, length = chars.length; i < (length = length); i++)
        {
            chars[i] ^= (char) ("\u001c\u001e\b,j".charAt(i % 5));
        }

        return new String(chars).intern();
    }

    static
    {
        // Runs once at class initialisation, before any static method can read the table.
        encodedStrings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    /**
     * Carries one connect request's parameters and, after run(), its outcome: connection on
     * success or exception on failure. It then wakes the waiting caller through the sleeper's stop
     * flag.
     */
    static class SocketThread extends Thread
    {

        /**
         * Set by setSleepThread before start(); run() dereferences it unconditionally at its end.
         */
        private SleepThread sleepThread = null;
        /**
         * Volatile and written once, at the end of run(), so the spinning caller sees the socket
         * once it sees stop.
         */
        private volatile Socket connection = null;
        private InetAddress inet = null;
        private int port = 0;
        /**
         * Not volatile, but written before the volatile writes to connection and stop, so a caller
         * that has seen stop set by this thread also sees the exception.
         */
        private IOException exception = null;
        private long timeout = 0;
        private InetAddress local = null;
        private int localPort = 0;
        /**
         * Set true when run() starts; cleared by run() when it finishes, or by the caller on
         * timeout or error, which ends the retry loop.
         */
        private boolean running = false;
        /**
         * -1 means leave the default; setBufferSizes applies only values above zero.
         */
        private int sendBuffer = -1;
        private int receiveBuffer = -1;
        private boolean useProxy = false;
        private String proxyHostname;
        private int proxyPort = 1080;
        private String proxyUsername;
        private String proxyPassword;
        /**
         * The default type is entry 0 of this class's own table, the same value
         * getSocketUsingProxy maps to SOCKS5.
         */
        private String proxyType = encodedStrings[0];
        private String host = null;

        /**
         * This nested table shadows the outer one, so every encodedStrings index inside
         * SocketThread refers to these three entries.
         */
        private static final String[] encodedStrings;

        static
        {
            encodedStrings = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
            };
        }

        public SocketThread(InetAddress inet, int port, long timeout)
        {
            this.inet = inet;
            this.port = port;
            this.timeout = timeout;
        }

        public SocketThread(String host, int port, long timeout)
        {
            this.host = host;
            this.port = port;
            this.timeout = timeout;
        }

        public SocketThread(InetAddress inet, int port, long timeout,
                            int sendBuffer, int receiveBuffer)
        {
            this.inet = inet;
            this.port = port;
            this.timeout = timeout;
            this.sendBuffer = sendBuffer;
            this.receiveBuffer = receiveBuffer;
        }

        public SocketThread(InetAddress inet, int port, InetAddress local,
                            int localPort, long timeout)
        {
            this.inet = inet;
            this.port = port;
            this.local = local;
            this.localPort = localPort;
            this.timeout = timeout;
        }

        public SocketThread(InetAddress inet, int port, InetAddress local,
                            int localPort, long timeout, int sendBuffer,
                            int receiveBuffer)
        {
            this.inet = inet;
            this.port = port;
            this.local = local;
            this.localPort = localPort;
            this.timeout = timeout;
            this.sendBuffer = sendBuffer;
            this.receiveBuffer = receiveBuffer;
        }

        /**
         * Proxy constructor for a resolved target: delegates the target fields, then stores the
         * proxy host, port, credentials and type and turns on useProxy.
         */
        public SocketThread(InetAddress inet, int port, long timeout, String host,
                            int hostPort, String usr, String pw, String type)
        {
            this(inet, port, timeout);
            useProxy = true;

            proxyHostname = host;
            proxyUsername = usr;
            proxyPort = hostPort;
            proxyPassword = pw;
            proxyType = type;
        }

        /**
         * Proxy constructor for an unresolved target: inet stays null, so getSocketUsingProxy
         * sends the host string to the proxy.
         */
        public SocketThread(String host1, int port, long timeout, String pHost,
                            int pPort, String pUsr, String pPassword, String pType)
        {
            this(host1, port, timeout);
            useProxy = true;

            proxyHostname = pHost;
            proxyUsername = pUsr;
            proxyPort = pPort;
            proxyPassword = pPassword;
            proxyType = pType;
        }

        /**
         * Attempts the connect in a loop. A ConnectException or a null proxy socket retries while
         * running stays true; success or any other failure ends the loop. Finally it publishes the
         * result and stops the sleeper.
         */
        @Override
        public void run()
        {
            Socket s = null;
            running = true;
            while (running)
            {
                try
                {
                    // A local address forces a direct bound connect; proxy settings are not used
                    // in that case.
                    if (local == null)
                    {
                        if (!useProxy)
                        {
                            s = new Socket(inet, port);
                        }
                        else
                        {
                            s = getSocketUsingProxy();
                        }
                        // getSocketUsingProxy reports any proxy failure as null, so this retries
                        // until the caller clears running.
                        if (s == null)
                        {
                            continue;
                        }
                        setBufferSizes(s);
                        running = false;
                    }
                    else
                    {
                        s = new Socket(inet, port, local, localPort);
                        setBufferSizes(s);
                        running = false;
                    }
                }
                catch (ConnectException e)
                {
                    // retry until stopped
                    continue;
                }
                catch (IOException e)
                {
                    exception = e;
                    running = false;
                }
                catch (Exception e)
                {
                    // Non-IO exceptions are printed and converted to IOException, keeping only the
                    // message.
                    e.printStackTrace();
                    exception = new IOException(e.getMessage());
                    running = false;
                }
                // Reached after a success or a recorded error, so each pass that does not hit
                // continue leaves the loop.
                break;
            }
            // Assigned before setStop so the caller, on seeing stop, finds the socket; stays null
            // after an error or a stop.
            connection = s;
            sleepThread.setStop(true);
        }

        /**
         * use proxy to open socket
         */
        public Socket getSocketUsingProxy() throws Exception
        {
            // Builds an HTTP or SOCKS5 helper from the proxy fields, asks it to connect to the
            // target, and returns its socket, or null if the connect failed.
            Proxy proxy = null;
            Socket sock = null;

            // A null type falls back to the same default as the field initialiser.
            if (proxyType == null)
            {
                proxyType = encodedStrings[0];
            }

            // Case-sensitive match: entry 2 selects HTTP and entry 0 SOCKS5; any other value
            // throws with entry 1 as the message.
            if (proxyType.equals(encodedStrings[2]))
            {
                proxy = new ProxyHTTP(proxyHostname, proxyPort);
                ((ProxyHTTP) proxy).setUserPasswd(proxyUsername, proxyPassword);
            }
            else if (proxyType.equals(encodedStrings[0]))
            {
                proxy = new ProxySOCKS5(proxyHostname, proxyPort);
                ((ProxySOCKS5) proxy).setUserPasswd(proxyUsername,
                                                    proxyPassword);
            }
            else
            {
                throw new Exception(encodedStrings[1]);
            }

            String addressString = null;
            // inet is null only after the host-string constructor; otherwise the resolved IP text
            // is sent.
            if (inet == null)
            {
                addressString = host;
            }
            else
            {
                addressString = inet.getHostAddress();
            }

            try
            {
                // The full long timeout goes to the proxy; its first argument is passed as null.
                proxy.connect(null, addressString, port, timeout);
                sock = proxy.getSocket();
            }
            catch (Exception e)
            {
                // ignore
                sock = null;
            }

            return sock;
        }

        /**
         * True exactly when run() has published a non-null socket.
         */
        public boolean isConnected()
        {
            if (connection == null)
            {
                return false;
            }
            else
            {
                return true;
            }
        }

        public boolean isRunning()
        {
            return running;
        }

        // break the thread out of the connection if
        // the time out has been reached
        public void setRunning(boolean running)
        {
            this.running = running;
        }

        /**
         * True once run() has recorded an IOException.
         */
        public boolean isError()
        {
            if (exception != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public Socket getSocket()
        {
            return connection;
        }

        public IOException getException()
        {
            return exception;
        }

        // configure buffer sizes for an
        // open connection
        private void setBufferSizes(Socket s) throws SocketException
        {
            // Zero and negative sizes, including the -1 defaults, are skipped.
            if (sendBuffer > 0)
            {
                s.setSendBufferSize(sendBuffer);
            }
            if (receiveBuffer > 0)
            {
                s.setReceiveBufferSize(receiveBuffer);
            }
        }

        private void setSleepThread(SleepThread st)
        {
            sleepThread = st;
        }

        /**
         * Same scheme as the outer decoder but with a different single-character key.
         */
        private static char[] decodeChars(String str)
        {
            char[] chars = str.toCharArray();
            if (chars.length == 1)
            {
                chars[0] ^= 'M';
            }

            return chars;
        }

        private static String decodeString(char[] chars)
        {
            // Same repeating five-character XOR as the outer decodeString, with its own key.
            for (int i = 0, length = chars.length; i < (length = length); i++)
            {
                chars[i] ^= (char) ("pp%wM".charAt(i % 5));
            }

            return new String(chars).intern();
        }

    }

    /**
     * Countdown timer: its stop flag turns true when the delay elapses or when setStop(true) is
     * called.
     */
    static class SleepThread extends Thread
    {

        // read by the waiting thread in a busy loop
        private volatile boolean stop;
        /**
         * Milliseconds handed to Thread.sleep in run().
         */
        private long delay;

        /**
         * waitForANewSocket passes false so the caller's spin waits, and the timeout as the delay.
         */
        SleepThread(boolean b, long d)
        {
            stop = b;
            delay = d;
        }

        /**
         * Setting true also interrupts the sleep, so the timer thread ends early instead of
         * sleeping out its delay.
         */
        public void setStop(boolean b)
        {
            stop = b;
            if (b == true)
            {
                try
                {
                    interrupt();
                }
                catch (Exception ex)
                {
                }
            }
        }

        public boolean getStop()
        {
            return stop;
        }

        public long getDelay()
        {
            return delay;
        }

        public void setDelay(long d)
        {
            delay = d;
        }

        @Override
        public void run()
        {
            try
            {
                // With a delay of 3000 the flag turns true after about three seconds; a delay of 0
                // sets it almost at once.
                sleep(delay);
                stop = true;
            }
            catch (InterruptedException e)
            {
                // An interrupt from setStop also lands here, so stop ends true either way.
                stop = true;
            }
        }

    }

}
