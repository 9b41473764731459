/*
 * Base class for one SSH channel. It holds the negotiated Parameters, registers itself with the
 * Connection, and exposes plain and extended data streams in both directions. Incoming messages
 * enter through onMessage and the inner ChannelDispatcher. The dispatcher feeds data to
 * ChannelInputStream, extended data to ExtendedInputStream and window adjustments to
 * DataOutputStream, and it queues success, failure and close messages for threads in sendRequest
 * or close. Outgoing data is split by DataOutputStream to fit both the remote window and the
 * packet size, blocking while the window is zero. close shuts the streams, sends a channel close,
 * waits up to five seconds for the peer's close, then unregisters and notifies a listener.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.ChannelDispatchable;
import com.elrorio.inet.ssh.connection.messages.ChannelMessageDispatcher;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.util.Queue;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteArrayStream;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Channel {

   protected static final int READ_POLL_TIME = 500;
   protected Parameters parameters;
   protected Connection connection;
   protected IncomingWindow incomingWindow;
   protected ChannelInputStream in;
   protected DataOutputStream out;
   protected ExtendedInputStream extendedIn;
   protected ExtendedOutputStream extendedOut;
   /**
    * Shared between the dispatcher, which puts replies and close messages, and sendRequest and
    * close, which take them.
    */
   protected Queue queue;
   protected ChannelDispatcher dispatcher;
   protected volatile boolean closed;
   /**
    * Only stored and range-checked in this class.
    */
   protected int readTimeout;
   protected ChannelClosedListener channelClosedListener;
   private static final String[] messages=new String[]{xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))};

   /**
    * Order matters: incomingWindow must exist before the input stream that wraps it. The channel
    * is registered with the connection last, after every stream it dispatches to has been created.
    */
   protected Channel(Parameters params, Connection conn) {
      Assert.notNull(params);
      Assert.notNull(conn);
      this.parameters = params;
      this.connection = conn;
      this.queue = new Queue();
      this.dispatcher = new ChannelDispatcher();
      this.incomingWindow = new IncomingWindow(this, this.parameters.getLocalWindowSize());
      this.in = new ChannelInputStream(this.incomingWindow);
      this.out = new DataOutputStream(this.parameters.getRemoteWindowSize(), this.parameters.getRemotePacketSize());
      this.extendedIn = new ExtendedInputStream();
      this.extendedOut = new ExtendedOutputStream();
      this.connection.addChannel(this);
   }

   public IncomingWindow getIncomingWindow() {
      return this.incomingWindow;
   }

   public Connection getConnection() {
      return this.connection;
   }

   public Parameters getParameters() {
      return this.parameters;
   }

   public String getType() {
      return this.parameters.getType();
   }

   public long getLocalNo() {
      return this.parameters.getLocalNo();
   }

   public long getRemoteNo() {
      return this.parameters.getRemoteNo();
   }

   /**
    * Synchronized so only one request at a time takes from queue, making the next queued message
    * its reply. Without a wanted reply it returns right after sending. A failure reply throws. Any
    * other non-success message, such as a queued close, also throws, with the message text
    * appended.
    */
   public synchronized void sendRequest(SshMsgChannelRequest msg) throws IOException, ConnectionException {
      this.sendMessage(msg);
      if (msg.wantReply()) {
         Message reply = (Message)this.queue.get();
         if (reply instanceof SshMsgChannelFailure) {
            throw new ConnectionException(messages[1]);
         } else if (!(reply instanceof SshMsgChannelSuccess)) {
            throw new ConnectionException(messages[2] + reply);
         }
      }
   }

   public InputStream getInputStream() {
      return this.in;
   }

   public OutputStream getOutputStream() {
      return this.out;
   }

   protected InputStream getExtInputStream() {
      return this.extendedIn;
   }

   protected OutputStream getExtOutputStream() {
      return this.extendedOut;
   }

   /**
    * Idempotent through the closed flag. Closing out first sends EOF before the close message.
    */
   public void close() {
      if (!this.isClosed()) {
         this.closed = true;
         this.in.close();
         this.out.close();
         this.extendedIn.close();
         this.extendedOut.close();

         // The loop below consumes and discards any non-close messages. If the peer started the
         // close, onSshMsgChannelClose queued its close before calling here, so the loop ends at
         // once. Exceptions are swallowed so the cleanup after the try always runs.
         try {
            this.sendMessage(new SshMsgChannelClose(this.getRemoteNo()));
            Timeout timeout = new Timeout(5000L);

            // wait for the peer's close confirmation
            while(!this.connection.isClosed() && !timeout.isExceeded() && (this.queue.isEmpty() || !(this.queue.get() instanceof SshMsgChannelClose))) {
               ;
            }
         } catch (Exception e) {
            ;
         }

         // Cleanup runs after the wait whether or not the peer answered. The listener runs on the
         // closing thread, after the channel is removed from the connection.
         this.queue.close();
         this.connection.removeChannel(this);
         this.fireChannelClosed();
      }
   }

   public boolean isClosed() {
      return this.closed;
   }

   public void onMessage(Message msg) {
      Assert.notNull(msg);
      // Messages that are not ChannelDispatchable are dropped silently by the dispatcher.
      this.dispatcher.dispatch(msg);
   }

   public int getReadTimeout() {
      return this.readTimeout;
   }

   public void setReadTimeout(int readTimeout) {
      // Rejects negative values; 0 is accepted.
      Assert.greaterOrEqual((long)readTimeout, 0L, messages[0]);
      this.readTimeout = readTimeout;
   }

   public void setChannelClosedListener(ChannelClosedListener channelClosedListener) {
      this.channelClosedListener = channelClosedListener;
   }

   @Override
   public int hashCode() {
      // Folds the 64-bit local number into an int by XOR of its high and low halves. For example,
      // localNo 5 gives 5.
      return (int)(this.getLocalNo() ^ this.getLocalNo() >>> 32);
   }

   protected void sendMessage(Message msg) throws IOException {
      this.connection.sendMessage(msg);
   }

   /**
    * Best-effort send: any failure is ignored.
    */
   protected void safeSend(Message msg) {
      try {
         this.sendMessage(msg);
      } catch (Exception e) {
         ;
      }

   }

   protected void queueMessage(Message msg) {
      this.queue.put(msg);
   }

   private void fireChannelClosed() {
      if (this.channelClosedListener != null) {
          this.channelClosedListener.onChannelClosed(this);
      }

   }

    // Reverses the obfuscation applied to string literals.
    private static char[] toXorChars(String str){
        char[] c = str.toCharArray();
        if (c.length == 1) c[0] ^= 16;
        return c;
    }

    private static String xorDecode(char[] str){
        final int len=str.length;
        for(int i=0;i<len;i++){
            switch(i%5){
                case 0:str[i]^=67;
                    break;
                case 1:str[i]^=42;
                    break;
                case 2:str[i]^=45;
                    break;
                case 3:str[i]^=22;
                    break;
                case 4:str[i]^=16;
                    break;
            }
        }
        final String toStringRet=new String(str);
        String intern=toStringRet.intern();
        return intern;
    }

   /**
    * Each handler is reached through the message's accept call, so every method handles exactly
    * one channel message type.
    */
   protected class ChannelDispatcher implements ChannelMessageDispatcher {

      public void onSshMsgChannelData(SshMsgChannelData msg) {
         try {
            Channel.this.in.putData(msg.getData());
         } catch (Exception e) {
            // putData throws when the buffer limit is exceeded, and that tears down the whole
            // channel.
            Channel.this.close();
         }

      }

      public void onSshMsgChannelEof(SshMsgChannelEof msg) {
         // Closes only the input side. Readers still drain buffered chunks and then get -1.
         Channel.this.in.close();
      }

      public void onSshMsgChannelExtendedData(SshMsgChannelExtendedData msg) {
         Channel.this.extendedIn.putData(msg.getDataTypeCode(), msg.getData());
      }

      public void onSshMsgChannelRequest(SshMsgChannelRequest msg) {
      }

      public void onSshMsgChannelFailure(SshMsgChannelFailure msg) {
         // Queued for the thread waiting in sendRequest.
         Channel.this.queueMessage(msg);
      }

      public void onSshMsgChannelSuccess(SshMsgChannelSuccess msg) {
         Channel.this.queueMessage(msg);
      }

      public void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust msg) {
         // Called on the dispatching thread; it wakes writers blocked in waitForWindow.
         Channel.this.out.adjustWindow(msg.getBytesToAdd());
      }

      public void onSshMsgChannelClose(SshMsgChannelClose msg) {
         // Queued before close so the wait loop in close finds the peer's message.
         Channel.this.queueMessage(msg);
         Channel.this.close();
      }

      public void dispatch(Message msg) {
         if (msg instanceof ChannelDispatchable) {
            ((ChannelDispatchable)msg).accept(this);
         }

      }
   }

   public interface ChannelClosedListener {

      void onChannelClosed(Channel channel);
   }

   /**
    * Tracks how many bytes the peer will still accept (remoteWindow) and splits writes into
    * packets of at most maxPacket bytes.
    */
   public final class DataOutputStream extends OutputStream {

      private long remoteWindow;
      private final int maxPacket;
      private boolean closed;
      private static final String closedMessage = xorDecode(toXorChars(""));

      public DataOutputStream(long remoteWindow, long remotePacketSize) {
         this.remoteWindow = remoteWindow;
         this.maxPacket = (int)remotePacketSize;
      }

      @Override
      public synchronized void close() {
         if (!this.closed) {
            this.closed = true;

            try {
               Channel.this.sendMessage(new SshMsgChannelEof(Channel.this.getRemoteNo()));
            } catch (Exception e) {
               ;
            }

            try {
               super.close();
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.notifyAll();
         }
      }

      @Override
      public synchronized void write(int b) throws IOException {
         // A one-byte array is routed through write(byte[]), which reaches the chunking loop
         // below.
         byte[] buf = new byte[]{(byte)b};
         this.write(buf);
      }

      @Override
      public synchronized void write(byte[] b, int off, int len) throws IOException {
         while (len > 0) {
            if (this.remoteWindow == 0L) {
               this.waitForWindow();
            }

            int count = (int)this.maxChunk(len);
            byte[] chunk = this.payloadFor(b, off, len, count);
            SshMsgChannelData msg = new SshMsgChannelData(Channel.this.getRemoteNo(), chunk);
            Channel.this.sendMessage(msg);
            off += count;
            len -= count;
            this.remoteWindow -= count;
         }

      }

      @Override
      public synchronized void flush() throws IOException {
      }

      private byte[] payloadFor(byte[] b, int off, int len, int count) {
         // Reuses the caller's array when the whole array fits in one chunk, and copies otherwise.
         if (off == 0 && len == b.length && len == count) {
            return b;
         } else {
            byte[] copy = new byte[count];
            System.arraycopy(b, off, copy, 0, copy.length);
            return copy;
         }
      }

      private long maxChunk(int len) {
         // The smallest of the bytes left to send, the remote window and the packet limit.
         return Math.min(Math.min((long)len, this.remoteWindow), (long)this.maxPacket);
      }

      public synchronized void adjustWindow(long bytesToAdd) {
         this.remoteWindow += bytesToAdd;
         this.notifyAll();
      }

      private synchronized void waitForWindow() throws IOException {
         // Interrupts are swallowed. Only a window increase or close ends the wait, and close wins
         // with an IOException.
         while(this.remoteWindow == 0L && !this.closed) {
            try {
               this.wait();
            } catch (InterruptedException e) {
               ;
            }
         }

         if (this.closed) {
            throw new IOException(closedMessage);
         }
      }

       // Reverses the obfuscation applied to string literals.
       private static char[] toXorChars(String str){
           char[] c = str.toCharArray();
           if (c.length == 1) c[0] ^= 81;
           return c;
       }

       private static String xorDecode(char[] str){
           final int len=str.length;
           for(int i=0;i<len;i++){
               switch(i%5){
                   case 0:str[i]^=81;
                       break;
                   case 1:str[i]^=63;
                       break;
                   case 2:str[i]^=52;
                       break;
                   case 3:str[i]^=107;
                       break;
                   case 4:str[i]^=81;
                       break;
               }
           }
           final String toStringRet=new String(str);
           String intern=toStringRet.intern();
           return intern;
       }
    }

   /**
    * Holds only the latest extended-data message. putData replaces the buffer, discarding any
    * unread bytes from the previous message. dataType reports the type of that latest message.
    */
   protected final class ExtendedInputStream extends InputStream {

      private volatile long dataType = 1L;
      private ByteArrayStream buffer = new ByteArrayStream();
      private boolean closed = false;

      public long getDataType() {
         return this.dataType;
      }

      @Override
      public synchronized void close() {
         this.closed = true;
         this.notifyAll();
      }

      @Override
      public synchronized int available() {
         return this.buffer.available();
      }

      public synchronized void putData(long dataType, byte[] data) {
         this.dataType = dataType;
         this.buffer = new ByteArrayStream(data);
         this.notifyAll();
      }

      @Override
      public synchronized int read() {
         this.waitForData();
         return this.buffer.read();
      }

      @Override
      public synchronized int read(byte[] b, int off, int len) {
         Assert.isValidArray(b, off, len);
         this.waitForData();
         return this.buffer.read(b, off, len);
      }

      protected synchronized void waitForData() {
         // Returns once data is available or the stream is closed.
         while(this.available() == 0 && !this.closed) {
            try {
               this.wait();
            } catch (InterruptedException e) {
               ;
            }
         }

      }
   }

   /**
    * Each write sends exactly one extended-data message tagged with the current dataType,
    * regardless of its length.
    */
   protected final class ExtendedOutputStream extends OutputStream {

      private volatile long dataType = 1L;

      public long getDataType() {
         return this.dataType;
      }

      public void setDataType(long dataType) {
         this.dataType = dataType;
      }

      @Override
      public void close() {
      }

      @Override
      public void write(int b) throws IOException {
         // Only the low 8 bits of the int are sent.
         byte[] buf = new byte[]{(byte)(b & 255)};
         this.write(buf);
      }

      @Override
      public synchronized void write(byte[] b) throws IOException {
         Assert.notNull(b);
         SshMsgChannelExtendedData msg = new SshMsgChannelExtendedData(Channel.this.getRemoteNo(), this.dataType, b);
         Channel.this.sendMessage(msg);
      }

      @Override
      public synchronized void write(byte[] b, int off, int len) throws IOException {
         Assert.isValidArray(b, off, len);
         byte[] buf = new byte[len];
         // The slice is copied so the message carries exactly len bytes.
         System.arraycopy(b, off, buf, 0, buf.length);
         this.write(buf);
      }
   }

   /**
    * Immutable channel settings. The local window size seeds IncomingWindow, and the remote window
    * and packet size seed DataOutputStream.
    */
   public static final class Parameters {

      private final String type;
      private final long localNo;
      private final long localWindowSize;
      private final long localPacketSize;
      private final long remoteNo;
      private final long remoteWindowSize;
      private final long remotePacketSize;

      public Parameters(String type, long localNo, long localWindowSize, long localPacketSize, long remoteNo, long remoteWindowSize, long remotePacketSize) {
         Assert.notNull(type);
         this.type = type;
         this.localNo = localNo;
         this.localWindowSize = localWindowSize;
         this.localPacketSize = localPacketSize;
         this.remoteNo = remoteNo;
         this.remoteWindowSize = remoteWindowSize;
         this.remotePacketSize = remotePacketSize;
      }

      public String getType() {
         return this.type;
      }

      public long getLocalNo() {
         return this.localNo;
      }

      public long getLocalWindowSize() {
         return this.localWindowSize;
      }

      public long getLocalPacketSize() {
         return this.localPacketSize;
      }

      public long getRemoteNo() {
         return this.remoteNo;
      }

      public long getRemoteWindowSize() {
         return this.remoteWindowSize;
      }

      public long getRemotePacketSize() {
         return this.remotePacketSize;
      }
   }
}
