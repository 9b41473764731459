/*
 * Represents one remote port-forwarding registration on an SSH connection. Constructing it sends
 * OPEN_REQUEST as a global request carrying the bind address and port, with a reply wanted, then
 * checks the port in the reply. accept blocks callers on this object's monitor until a pending
 * channel exists or the registration is closed, and handle only wakes those waiters. close marks
 * the object closed once and sends CLOSE_REQUEST with the same address and port data, without
 * asking for a reply.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RemotePort {

   public static final String OPEN_REQUEST = xorDecode(toXorChars(""));
   public static final String CLOSE_REQUEST = xorDecode(toXorChars(""));
   public static final String ANY_HOST = xorDecode(toXorChars(""));
   /**
    * 0 is the port value for which checkPortReply adopts the number returned by the server.
    */
   public static final int ANY_PORT = 0;
   private final InetAddress address;
   /**
    * Not final because checkPortReply may replace a requested 0 with the server-assigned port.
    */
   private int port;
   private final Connection connection;
   private final List pendingChannels;
   /**
    * Volatile because close and isClosed run without the monitor that accept holds.
    */
   private volatile boolean closed;

   public RemotePort(InetAddress address, int port, Connection conn) throws IOException, ConnectionException {
      this.port = 0;
      this.pendingChannels = Collections.synchronizedList(new ArrayList());
      this.closed = false;
      Assert.notNull(address);
      Assert.notNull(conn);
      this.address = address;
      this.port = port;
      this.connection = conn;
      // If checkPortReply throws, the constructor fails and no RemotePort exists to register.
      SshMsgRequestSuccess msg = this.connection.globalRequest(OPEN_REQUEST, true, this.buildRequestData());
      this.checkPortReply(msg);
   }

   private byte[] buildRequestData() throws IOException {
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      SshString.writeValue(this.address.getHostAddress().getBytes(strings[2]), data);
      SshUint32.writeIntTo(this.port, data);
      return data.toByteArray();
   }

   /**
    * Reads the first uint32 of the reply. Requested 0 with reply 40000 sets port to 40000.
    * Requested 2222 with reply 2222 leaves it unchanged. Requested 2222 with reply 2223 throws
    * ConnectionException.
    */
   private void checkPortReply(SshMsgRequestSuccess msg) throws IOException, ConnectionException {
      ByteArrayInputStream in = new ByteArrayInputStream(msg.getData());
      int newPort = SshUint32.readIntFrom(in);
      if (this.port == 0) {
         this.port = newPort;
      } else if (this.port != newPort) {
         throw new ConnectionException(strings[1] + this.port);
      }

   }

   public InetAddress getAddress() {
      return this.address;
   }

   public int getPort() {
      return this.port;
   }

   /**
    * Synchronized so wait and notifyAll share this monitor. Interrupts are swallowed, so only
    * closing or a pending channel ends the wait. Closed is checked first, so a closed port throws
    * even if channels are pending. Otherwise the oldest pending channel (index 0) is returned.
    */
   public synchronized Channel accept() throws IOException {
      while(this.pendingChannels.isEmpty() && !this.isClosed()) {
         try {
            this.wait();
         } catch (InterruptedException e) {
            ;
         }
      }

      if (this.isClosed()) {
         throw new IOException(strings[0]);
      } else {
         return (Channel)this.pendingChannels.remove(0);
      }
   }

   public synchronized Message handle(SshMsgChannelOpen msg) {
      // Wakes accept waiters so they re-check their loop condition. The returned null is the reply
      // message passed back through PortHandler.handle.
      this.notifyAll();
      return null;
   }

   public void close() {
      // The flag is set before the request is sent, so a second close does nothing. Errors are
      // ignored, so close never throws.
      if (!this.isClosed()) {
         this.closed = true;

         try {
            this.connection.globalRequest(CLOSE_REQUEST, false, this.buildRequestData());
         } catch (Exception e) {
            ;
         }

      }
   }

   public boolean isClosed() {
      return this.closed;
   }

    // Reverses the obfuscation applied to string literals.
    private static char[] toXorChars(String str){
        char[] c = str.toCharArray();
        if (c.length == 1) c[0] ^= 75;
        return c;
    }

    private static String xorDecode(char[] str){
        final int len=str.length;
        for(int i=0;i<len;i++){
            switch(i%5){
                case 0:str[i]^=42;
                    break;
                case 1:str[i]^=38;
                    break;
                case 2:str[i]^=81;
                    break;
                case 3:str[i]^=76;
                    break;
                case 4:str[i]^=75;
                    break;
            }
        }
        final String toStringRet=new String(str);
        String intern=toStringRet.intern();
        return intern;
    }

    private static final String[] strings=new String[]{xorDecode(toXorChars("")),xorDecode(toXorChars("")),xorDecode(toXorChars(""))};
}
