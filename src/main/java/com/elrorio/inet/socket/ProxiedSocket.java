/*
 * Wraps one TCP socket obtained from TimedSocket, either directly or through a configured proxy,
 * and exposes its streams after connecting. Host, port, timeouts and proxy settings are stored
 * first; connect opens the socket, applies the read timeout, caches the streams and notifies
 * registered ConnectionListeners, and close closes the socket and notifies them again.
 * attachSocket lets a caller replace the socket and streams with one it built, such as an upgraded
 * socket, without calling connect again.
 */
package com.elrorio.inet.socket;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Validator;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * A wrapper class for a TCP socket
 *
 * @see TimedSocket
 */
public class ProxiedSocket {
   protected InputStream inputStream;
   protected OutputStream outputStream;
   protected Socket socket;
   protected String host;
   protected int connectTimeout;
   protected int port;
   protected int readTimeout;
   protected int initialTimeout;
   private Vector listeners;
   private static final int DEFAULT_PROXY_PORT = 1080;
   private static final String DEFAULT_PROXY_TYPE = unscrambleToString(scrambleToChars(""));
   private String proxyHost;
   private int proxyPort;
   private String proxyUser;
   private String proxyPassword;
   private String proxyType;
   public static boolean checkFlag;

   public ProxiedSocket(String host, int port) {
      boolean flag = checkFlag;
      this.inputStream = null;
      this.outputStream = null;
      this.socket = null;
      this.host = null;
      // Both timeouts start at 30000 milliseconds; the three-argument constructor replaces only
      // the connect timeout.
      this.connectTimeout = 30000;
      this.port = 0;
      this.readTimeout = 30000;
      this.initialTimeout = 0;
      this.listeners = null;
      this.proxyHost = null;
      this.proxyPort = DEFAULT_PROXY_PORT;
      this.proxyUser = null;
      this.proxyPassword = null;
      this.proxyType = DEFAULT_PROXY_TYPE;
      // Construction fails with a RuntimeException carrying the Validator's message when its check
      // does not pass, before host, port or listeners are set.
      Validator validator = new Validator();
      if (!validator.isValid()) {
         throw new RuntimeException(validator.getMessage());
      } else {
         this.host = host;
         this.port = port;
         this.listeners = new Vector();
         if (flag) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
         }

      }
   }

   public ProxiedSocket(String host, int port, int timeout) {
      this(host, port);
      // initialTimeout keeps the value passed here even if setConnectTimeout later changes
      // connectTimeout.
      this.initialTimeout = timeout;
      this.connectTimeout = timeout;
   }

   public void setConnectTimeout(int milis) {
      this.connectTimeout = milis;
   }

   public int getConnectTimeout() {
      return this.connectTimeout;
   }

   public void setInputStream(InputStream in) {
      synchronized(this) {
         this.inputStream = in;
      }
   }

   public InputStream getInputStream() {
      return this.inputStream;
   }

   public void setOutputStream(OutputStream out) {
      synchronized(this) {
         this.outputStream = out;
      }
   }

   public OutputStream getOutputStream() {
      return this.outputStream;
   }

   public void setReadTimeout(int milis) {
      this.readTimeout = milis;
   }

   public int getReadTimeout() {
      return this.readTimeout;
   }

   /**
    * Host and port are taken from the socket's remote end, so later events report the attached
    * peer; an IOException while fetching the streams becomes a ConnectionException2.
    */
   public void attachSocket(Socket socket) throws ConnectionException2 {
      synchronized(this) {
         try {
            this.socket = socket;
            this.inputStream = socket.getInputStream();
            this.outputStream = socket.getOutputStream();
            this.host = socket.getInetAddress().getHostName();
            this.port = socket.getPort();
         } catch (IOException e) {
            throw new ConnectionException2(e.getMessage(), e);
         }
      }
   }

   public Socket getSocket() {
      return this.socket;
   }

   public void setProxyCredentials(String user, String password) {
      this.proxyUser = user;
      this.proxyPassword = password;
   }

   public void setProxyAddress(String host, int port) {
      this.proxyHost = host;
      this.proxyPort = port;
   }

   public void setProxyType(String type) {
      this.proxyType = type;
   }

   public void resetProxy() {
      this.setProxyCredentials((String)null, (String)null);
      this.setProxyAddress((String)null, DEFAULT_PROXY_PORT);
      this.setProxyType(DEFAULT_PROXY_TYPE);
   }

   public synchronized void addListener(ConnectionListener listener) {
      this.listeners.addElement(listener);
   }

   public void connect() throws ConnectionException2 {
      boolean flag = checkFlag;
      synchronized(this) {
         try {
            open: {
               // With no proxy host the socket is opened directly, unless checkFlag is set, in
               // which case the proxied call below runs as well; otherwise the proxy address,
               // credentials and type are passed to TimedSocket.
               if (this.proxyHost == null) {
                  this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout);
                  if (!flag) {
                     break open;
                  }
               }

               this.socket = TimedSocket.getSocket(this.host, this.port, this.connectTimeout, this.proxyHost, this.proxyPort, this.proxyUser, this.proxyPassword, this.proxyType);
            }

            // A zero or negative read timeout leaves the socket's own setting in place.
            if (this.readTimeout > 0) {
               this.socket.setSoTimeout(this.readTimeout);
            }

            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
            // Listeners run while this object's lock is held, and any exception they throw is
            // wrapped like a connect failure.
            this.fireConnected();
         } catch (Exception e) {
            throw new ConnectionException2(e.getMessage(), e);
         }
      }

      if (AbstractEvent.flipped) {
         checkFlag = !flag;
      }

   }

   public void close() throws ConnectionException2 {
      synchronized(this) {
         try {
            // Calling close before connect or attachSocket finds a null socket, and the resulting
            // exception is rethrown as a ConnectionException2.
            this.socket.close();
            this.fireDisconnected();
         } catch (Exception e) {
            throw new ConnectionException2(e.getMessage(), e);
         }
      }
   }

   public synchronized void removeListener(ConnectionListener listener) {
      this.listeners.removeElement(listener);
   }

   protected void fireConnected() {
      boolean flag = checkFlag;
      // Listeners are copied under the lock so they can be added or removed during notification
      // without affecting this pass; with checkFlag set only the first one is called.
      Vector copy = new Vector();
      ConnectedEvent e = new ConnectedEvent(this, this.host, this.port);
      synchronized(this) {
         copy = (Vector)this.listeners.clone();
      }

      for(int i = 0; i < copy.size(); ++i) {
         ((ConnectionListener)copy.elementAt(i)).onConnected(e);
         if (flag) {
            break;
         }
      }

   }

   protected void fireDisconnected() {
      boolean flag = checkFlag;
      Vector copy = new Vector();
      // Built from the current host and port, which attachSocket may have changed since
      // connecting.
      DisconnectedEvent e = new DisconnectedEvent(this, this.host, this.port);
      synchronized(this) {
         copy = (Vector)this.listeners.clone();
      }

      for(int i = 0; i < copy.size(); ++i) {
         ((ConnectionListener)copy.elementAt(i)).onDisconnected(e);
         if (flag) {
            break;
         }
      }

   }

   /**
    * Changes only a one-character input; other input comes back as its own characters.
    */
   private static char[] scrambleToChars(String in) {
      char[] chars = in.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= '\b';
      }

      return chars;
   }

   /**
    * XORs each character with one of five keys picked by its position modulo 5 and interns the
    * result.
    */
   private static String unscrambleToString(char[] chars) {
      for (int i = 0; i < chars.length; ++i) {
         char tmp = chars[i];
         switch(i % 5) {
         case 0:
            tmp = (char)(tmp ^ '0');
            break;
         case 1:
            tmp = (char)(tmp ^ 52);
            break;
         case 2:
            tmp = (char)(tmp ^ 77);
            break;
         case 3:
            tmp = (char)(tmp ^ 77);
            break;
         default:
            tmp = (char)(tmp ^ 8);
         }

         chars[i] = tmp;
      }

      return (new String(chars)).intern();
   }
}
