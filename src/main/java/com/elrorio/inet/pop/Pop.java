package com.elrorio.inet.pop;

import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.ImportConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class Pop implements Serializable
{

   /* Strings are XOR masked.
    */
   private static final String DEFAULT_PROXY_TYPE = xorDecode(toXorChars(""));
   private static final String lineTerminator = xorDecode(toXorChars(""));

   protected int authMode = 0;
   protected int connectTimeout = 30000;
   protected String hostname;
   protected BufferedInputStream in;
   protected PrintWriter out;
   protected int port = 110;
   protected int readTimeout = 30000;
   protected int timeout = 30000;

   private String                    password;
   private String                    username;

   private transient PrintStream     debugStream      = System.out;
   private transient Vector          listeners        = new Vector();
   private Socket                    socket;

   private boolean debugEnabled = false;
   private boolean deleteAfterRetrieve = false;

   private static final int DEFAULT_PROXY_PORT = 1080;
   private String proxyHost = null;
   private String proxyPassword = null;
   private int proxyPort = DEFAULT_PROXY_PORT;
   private String proxyType = DEFAULT_PROXY_TYPE;
   private String proxyUsername = null;

   public static final int AUTH_PASS  = 0;
   public static final int AUTH_LOGIN = 0;
   public static final int AUTH_APOP  = 1;

   // Byte literal constants
   private static final byte CR = 13;
   private static final byte LF = 10;
   private static final byte DOT = '.';

   public Pop() {
      ImportConfiguration importConf = new ImportConfiguration();
      if (!importConf.isValid())
         throw new RuntimeException(importConf.getErrorMessage());
   }

   public Pop(String hostname, String username, String password)
   {
      this();

      this.hostname = hostname;
      this.username = username;
      this.password = password;
   }

   public void setAuthMode(int authMode)
   {
      switch (authMode)
      {
         case AUTH_LOGIN:
         case AUTH_APOP:

            this.authMode = authMode;
            break;
         default:

            this.authMode = AUTH_LOGIN;
      }
   }

   public int getAuthMode()
   {
      return authMode;
   }

   public void setConnectTimeout(int connectTimeout)
   {
      this.connectTimeout = connectTimeout;
   }

   public int getConnectTimeout()
   {
      return connectTimeout;
   }

   public boolean isConnected()
   {
      return out != null;
   }

   public void setDebug(boolean debugEnabled)
   {
      this.debugEnabled = debugEnabled;
   }

   public boolean isDebug()
   {
      return debugEnabled;
   }

   public void setDebugStream(PrintStream debugStream)
   {
      this.debugStream = debugStream;
   }

   public PrintStream getDebugStream()
   {
      return debugStream;
   }

   public void setDelete(boolean deleteAfterRetrieve)
   {
      this.deleteAfterRetrieve = deleteAfterRetrieve;
   }

   public boolean isDelete()
   {
      return deleteAfterRetrieve;
   }

   public void setHostname(String hostname)
   {
      synchronized(this)
      {
         this.hostname = hostname;
      }
   }

   public String getHostname()
   {
      return hostname;
   }

   public EmailMessage getMessage(int msgNum) throws PopException
   {
      EmailMessage   msg              = null;
      ByteArrayOutputStream messageBytes = null;
      byte           terminatorBytes[]   = {};
      int            terminatorIdx    = 0;

      try
      {

         synchronized (this) {
            int size = getMessageSize(msgNum);

            messageBytes = new ByteArrayOutputStream();

            // Send command
            issueCommand(encodedStrings[13] + msgNum, false);

            // Read response
            String response = readLine(in);
            firePopResponse(response);
            debug(response);

            if (response.toLowerCase().startsWith(encodedStrings[1]))
            {
               throw new PopException(encodedStrings[12] + response);
            }

            // Read data
            int ch = -1;
            int read = 0;

            do
            {
               // Read byte
               ch = in.read();
               read++;

               // Notify for every 1024 read
               if (read % 1024 == 0)
               {
                  firePopMessageProgress(msgNum, read, size);
               }

               // Termination condition 1 - unexpected EOS
               if (ch == -1)
               {
                  break;
               }

               // Add to message bytes
               messageBytes.write(ch);

               // If reading terminator character, check it, and advance pointer
               if (terminatorBytes[terminatorIdx] == ch)
               {
                  terminatorIdx++;
                  continue;
               }

               // Reset terminator index if not matched
               if (terminatorIdx != 0)
               {
                  terminatorIdx = 0;
               }

               // Advance terminator pointer if matched
               if (terminatorBytes[terminatorIdx] == ch)
               {
                  terminatorIdx++;
               }
            }
            // Termination condition 2: End of terminator reached
            while (terminatorIdx != terminatorBytes.length);

            // Notify at 100%
            firePopMessageProgress(msgNum, size, size);

            byte msgBody[] = unstuffDots(messageBytes.toByteArray());

            // Generate EmailMessage object
            if (msgBody.length > 3)
            {
               byte temp[] = new byte[ msgBody.length - 3 ];
               System.arraycopy(msgBody, 0, temp, 0, msgBody.length - 3);
               msg = new EmailMessage(temp);
            }
            else
            {
               msg = new EmailMessage(encodedStrings[11].getBytes());
            }

            messageBytes.close();

            firePopMessageRetrieved(msg);

            if (deleteAfterRetrieve)
            {
               deleteMessage(msgNum);
            }

         }

      }
      catch (MimeException me)
      {
         throw new PopException(encodedStrings[10], me);
      }
      catch (IOException e)
      {
         throw new PopException(encodedStrings[0], e);
      }

      return msg;
   }

   public int getMessageCount() throws PopException
   {
      int count = 0;

      try
      {

         synchronized (this) {
            // Send command
            issueCommand(encodedStrings[16], false);

            // Read response
            String response = readLine(in);
            debug(response);
            firePopResponse(response);

            StringTokenizer st = new StringTokenizer(response);

            if (encodedStrings[1].equalsIgnoreCase(st.nextToken()))
            {
               throw new PopException(encodedStrings[17] + response);
            }

            try
            {
               count = Integer.parseInt(st.nextToken().trim());
            }
            catch (Exception e)
            {
               count = -1;
            }

         }

      }
      catch (IOException e)
      {
         throw new PopException(encodedStrings[0], e);
      }

      return count;
   }

   public PopMessageReader getMessageReader(int msgNum) throws PopException
   {
      try
      {
         // Send command and read response
         issueCommand(encodedStrings[13] + msgNum, false);
         String response = readLine(in);
         firePopResponse(response);
         debug(response);

         if (response.toLowerCase().startsWith(encodedStrings[1]))
         {
            throw new PopException(encodedStrings[12] + response);
         }

         return new PopMessageReader(in);

      }
      catch(IOException ex)
      {
         throw new PopException(encodedStrings[19]);
      }
   }

   public int getMessageSize(int msgNum) throws PopException
   {
      int size = 0;

      try
      {

         synchronized (this) {
            // Send command
            issueCommand(encodedStrings[2] + msgNum, false);

            // Read response
            String response = readLine(in);
            debug(response);
            firePopResponse(response);

            StringTokenizer st = new StringTokenizer(response);

            if (encodedStrings[1].equalsIgnoreCase(st.nextToken()))
            {
               throw new PopException(encodedStrings[3] + response);
            }

            try
            {
               st.nextToken();
               size = Integer.parseInt(st.nextToken().trim());
            }
            catch (Exception e)
            {
               size = -1;
            }

         }

      }
      catch (IOException e)
      {
         throw new PopException(encodedStrings[0], e);
      }

      return size;
   }

   public Enumeration getMessages() throws PopException
   {
      Vector msgv = new Vector();

      synchronized(this)
      {
         int count = getMessageCount();

         for (int msgNum = 1; msgNum <= count; msgNum++)
         {
            msgv.addElement(getMessage(msgNum));

         }

      }

      return msgv.elements();
   }

   /** Set the password. */
   public
      void setPassword(String password)
   {
      synchronized(this)
      {
         this.password = password;
      }
   }

   public void setPort(int port)
   {
      this.port = port;
   }

   public int getPort()
   {
      return port;
   }

   public void setReadTimeout(int readTimeout)
   {
      this.readTimeout = readTimeout;
   }

   public int getReadTimeout()
   {
      return readTimeout;
   }

   public void setTimeout(int timeout)
   {
      this.timeout = timeout;
      this.setConnectTimeout(this.timeout);
      this.setReadTimeout(this.timeout);
   }

   public int getTimeout()
   {
      return timeout;
   }

   public String getTop(int msgNum, int numLines) throws PopException
   {
      return issueCommandMultiLine(encodedStrings[25] + msgNum + " " + numLines);
   }

   public String getUid(int msgNum) throws PopException
   {
      String uidResponse = issueCommand(encodedStrings[18] + msgNum);

      String uid = uidResponse;

      StringTokenizer st = new StringTokenizer(uidResponse);

      // The last token of the response is kept
      while (st.hasMoreTokens())
      {
         uid = st.nextToken();
      }

      return uid;
   }

   public void setUsername(String username)
   {

      synchronized(this)
      {
         this.username = username;
      }
   }

   public String getUsername()
   {
      return username;
   }

   public void setProxyAuthentication(String username, String password)
   {
      this.proxyUsername = username;
      this.proxyPassword = password;
   }

   public void setProxyHost(String host, int port)
   {
      this.proxyHost = host;
      this.proxyPort = port;
   }

   public void setProxyType(String proxyType)
   {
      this.proxyType = proxyType;
   }

   public void clearProxySettings()
   {
      this.setProxyAuthentication(null, null);
      this.setProxyHost(null, DEFAULT_PROXY_PORT);
      this.setProxyType(DEFAULT_PROXY_TYPE);
   }

   public synchronized void addPopListener(PopListener pl)
   {
      listeners.addElement(pl);
   }

   public void connect() throws PopException
   {
      try
      {

         synchronized (this) {
            if (isConnected())
            {
               throw new PopException(encodedStrings[20] + hostname + "" + port);
            }

            if (proxyHost == null)
            {
               socket = TimedSocket.getSocket(hostname, port, connectTimeout);
            }
            else
            {
               socket = TimedSocket.getSocket(hostname, port, connectTimeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
            }

            if (readTimeout > 0)
            {
               socket.setSoTimeout(readTimeout);
            }

            in = new BufferedInputStream(socket.getInputStream());
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

            // Read greeting
            String greet = readLine(in);

            debug(greet);

            // Initialize connection and login
            if (authMode == AUTH_APOP)
            {
               loginAPOP(greet);
            }
            else
            {
               loginPASS(greet);
            }

            firePopConnected();

         }

      }
      catch (IOException e)
      {
         throw new PopException(encodedStrings[0], e);
      }
   }

   /** Deletes the specified message from the server.
      May throw a PopException if it fails. */
   public void deleteMessage(int msgNum) throws PopException
   {
      issueCommand(encodedStrings[21] + msgNum);
   }

   public void disconnect() throws PopException
   {
      try
      {

         synchronized (this) {
            issueCommand(encodedStrings[4], true);

            in.close();
            out.close();
            socket.close();

         }

      }
      catch (IOException e)
      {
         throw new PopException(encodedStrings[0], e);
      }
      catch (NullPointerException npe)
      {
         throw new PopException(encodedStrings[5]);
      }
      finally
      {
         in = null;
         out = null;
         socket = null;

         firePopDisconnected();

      }
   }

   public String issueCommand(String command) throws PopException
   {
      return issueCommand(command, true);
   }

   public String issueCommand(String command, boolean readResponse) throws PopException
   {
      String line = null;

      try
      {

         synchronized (this) {
            debug(command);

            command += lineTerminator;
            out.print(command);
            out.flush();

            firePopCommand(command);

            if (readResponse)
            {
               line = readLine(in);

               debug(line);
               firePopResponse(line);

               if (!line.toLowerCase().startsWith(encodedStrings[8]))
               {
                  throw new PopException(encodedStrings[7] + command + encodedStrings[9] + line);
               }

            }

         }

      }
      catch (IOException e)
      {
         throw new PopException(encodedStrings[6] + command, e);
      }

      return line;
   }

   public String issueCommandMultiLine(String command) throws PopException
   {
      String line = null;
      StringBuffer buffer = new StringBuffer();

      try
      {

         synchronized (this) {
            issueCommand(command, false);
            line = readLine(in);

            debug(line);
            firePopResponse(line);

            if (line.toLowerCase().startsWith(encodedStrings[1]))
            {
               throw new PopException(encodedStrings[7] + command + encodedStrings[9] + line);
            }

            if (line.toLowerCase().startsWith(encodedStrings[8]))
            {
               while (true)
               {
                  line = readLine(in);

                  if (line.equals(""))
                  {
                     break;
                  }

                  buffer.append((line));
                  buffer.append(lineTerminator);
               }

            }

         }

      }
      catch (IOException e)
      {
         throw new PopException(encodedStrings[0], e);
      }

      return buffer.toString();
   }

   public synchronized void removePopListener(PopListener pl)
   {
      if (listeners.contains(pl))
      {
         listeners.removeElement(pl);
      }
   }

   /** Prints a message out to the debug stream if we are debugging. */
   protected void debug(String message)
   {
      if (debugEnabled)
      {
         // Messages with this prefix are replaced by a fixed text
         if (message.startsWith(encodedStrings[15]))
         {
            debugStream.println(encodedStrings[14]);
            return;
         }

         debugStream.println(message);
      }
   }

   protected void firePopCommand(String command)
   {
      Vector cloneList = new Vector();
      PopCommandEvent pce = new PopCommandEvent(this, command);

      synchronized(this)
      {
         cloneList = (Vector)listeners.clone();
      }

      for (int i = 0; i < cloneList.size(); i++)
      {
         PopListener pl = (PopListener)cloneList.elementAt(i);

         pl.commandSent(pce);
      }
   }

   protected void firePopConnected()
   {
      Vector cloneList = new Vector();
      PopConnectedEvent pce = new PopConnectedEvent(this, getHostname());

      synchronized(this)
      {
         cloneList = (Vector)listeners.clone();
      }

      for (int i = 0; i < cloneList.size(); i++)
      {
         PopListener pl = (PopListener)cloneList.elementAt(i);

         pl.connected(pce);
      }
   }

   protected void firePopDisconnected()
   {
      Vector cloneList = new Vector();
      PopDisconnectedEvent pde = new PopDisconnectedEvent(this, getHostname());

      synchronized(this)
      {
         cloneList = (Vector)listeners.clone();
      }

      for (int i = 0; i < cloneList.size(); i++)
      {
         PopListener pl = (PopListener)cloneList.elementAt(i);

         pl.disconnected(pde);
      }
   }

   protected void firePopMessageProgress(int msgNum, long read, long total)
   {
      Vector cloneList = new Vector();
      PopMessageProgressEvent mpe = new PopMessageProgressEvent(this, msgNum, read, total);

      synchronized(this)
      {
         cloneList = (Vector)listeners.clone();
      }

      for (int i = 0; i < cloneList.size(); i++)
      {
         PopListener pl = (PopListener)cloneList.elementAt(i);

         pl.progress(mpe);
      }
   }

   protected void firePopMessageRetrieved(EmailMessage message)
   {
      Vector cloneList = new Vector();
      PopMessageEvent pme = new PopMessageEvent(this, message);

      synchronized(this)
      {
         cloneList = (Vector)listeners.clone();
      }

      for (int i = 0; i < cloneList.size(); i++)
      {
         PopListener pl = (PopListener)cloneList.elementAt(i);

         pl.messageRetrieved(pme);
      }
   }

   protected void firePopResponse(String response)
   {
      Vector cloneList = new Vector();
      PopResponseEvent pre = new PopResponseEvent(this, response);

      synchronized(this)
      {
         cloneList = (Vector)listeners.clone();
      }

      for (int i = 0; i < cloneList.size(); i++)
      {
         PopListener pl = (PopListener)cloneList.elementAt(i);

         pl.responseReceived(pre);
      }
   }

   protected void loginAPOP(String start) throws PopException
   {
      if (start == null)
      {
         throw new PopException(encodedStrings[26]);
      }

      int startIndex = start.indexOf("");
      int endIndex = start.indexOf("", startIndex);

      try
      {
         String md5String = start.substring(startIndex, endIndex + 1) + password;
         MD5 md5 = new MD5(md5String);

         synchronized (this) {
            issueCommand(encodedStrings[27] + username + " " + md5.getHash());
         }

      }
      catch (IndexOutOfBoundsException e)
      {
         throw new PopException(encodedStrings[26]);
      }
   }

   protected void loginPASS(String greet) throws PopException
   {
      try
      {

         synchronized (this) {
            // Send user name
            issueCommand(encodedStrings[24] + username);

            // Send password
            issueCommand(encodedStrings[22] + password);

         }

      }
      catch (Exception e)
      {
         throw new PopException(encodedStrings[23]);
      }
   }

   protected String readLine(InputStream in) throws IOException
   {
      int ch = 0;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();

      while ((ch = in.read()) != LF && ch != -1)
      {
         // Skip cr chars
         if (ch == CR)
         {
            continue;
         }

         buf.write((byte)ch);
      }

      return buf.toString();
   }

   private static byte[] unstuffDots(byte[] input)
   {
      byte currByte;
      byte prevByte = -1;
      byte prevPrevByte = -1;
      boolean lastLineConfirmed = false;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();

      for (int i = 0; i < input.length; i++)
      {
         currByte = input[i];

         if (currByte == DOT)
         {
            // Look for a dot at the beginning of the line
            if (prevByte == LF && prevPrevByte == CR)
            {
               lastLineConfirmed = true;
               buf.write(currByte);
            }
            // A dot right after a line-initial dot is dropped
            else if (prevByte == DOT)
            {
               if (lastLineConfirmed)
               {
                  lastLineConfirmed = false;
               }
               else
               {
                  lastLineConfirmed = false;
                  buf.write(currByte);
               }
            }
            else
            {
               lastLineConfirmed = false;
               buf.write(currByte);
            }
         }
         else
         {
            lastLineConfirmed = false;
            buf.write(currByte);
         }

         // Update prevPrevByte & prevByte
         prevPrevByte = prevByte;
         prevByte = currByte;
      }

      return buf.toByteArray();
   }

   private static char[] toXorChars(String strVal) {
      char[] chars = strVal.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x41;
      }

      return chars;
   }

   private static String xorDecode(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         switch (i%5) {
            case 0: chars[i] ^= 0x06;  break;
            case 1: chars[i] ^= 0x6C;  break;
            case 2: chars[i] ^= 0x53;  break;
            case 3: chars[i] ^= 0x49;  break;
            default: chars[i] ^= 0x41; break;
         }
      }

      return new String(chars).intern();
   }

   public static int sharedCounter = 0;
   private final static String[] encodedStrings = new String[] {
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
      xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
   };
}
