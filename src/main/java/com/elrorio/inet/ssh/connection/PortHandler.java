/*
 * Routes incoming channel-open requests for forwarded ports to the RemotePort registered for the
 * port number carried in the request, and creates registrations on demand. handle parses the
 * request data, looks the port up in a shared synchronized list and delegates to the match. Any
 * parse error or unknown port becomes a channel-open-failure reply instead of an exception.
 * getPortFor reuses an existing entry or builds a new RemotePort, which itself talks to the
 * server, and adds it. removePort drops an entry.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PortHandler implements ChannelRequestHandler {

   public static final String CHANNEL_TYPE = xorDecode(toXorChars(""));
   /**
    * Holds RemotePort instances. The synchronized wrapper covers add and remove, but iteration
    * still needs the explicit lock taken in findPort.
    */
   private final List ports;
   private static final String errorPrefix = xorDecode(toXorChars(""));

   public PortHandler() {
      this.ports = Collections.synchronizedList(new ArrayList());
   }

   public Message handle(SshMsgChannelOpen msg, Connection connection) {
      try {
         // The value read here is the port number from the request data, whatever the variable
         // name suggests.
         int error = this.readRequestedPort(msg);
         RemotePort reason = this.findPort(error);
         return reason.handle(msg);
      } catch (Exception e) {
         // Catches both the ConnectionException from findPort and read errors, replying with code
         // 1 on the sender's channel number so the peer can match the failure to its open request.
         return new SshMsgChannelOpenFailure(msg.getSenderChannel(), 1L, "", "");
      }
   }

   /**
    * Data layout: one SSH string, read and discarded, then a uint32 port. For example, a string
    * followed by bytes 00 00 1F 90 yields 8080.
    */
   private int readRequestedPort(SshMsgChannelOpen msg) throws IOException {
      ByteArrayInputStream in = new ByteArrayInputStream(msg.getData());
      SshString.readValue(in);
      return SshUint32.readIntFrom(in);
   }

   /**
    * Linear scan under the list lock. If duplicates exist, the first in insertion order wins. A
    * miss throws rather than returning null.
    */
   private RemotePort findPort(int port) throws ConnectionException {
      synchronized(this.ports) {
         Iterator iterator = this.ports.iterator();

         while(iterator.hasNext()) {
            RemotePort p = (RemotePort)iterator.next();
            if (port == p.getPort()) {
               return p;
            }
         }

         throw new ConnectionException(errorPrefix + port);
      }
   }

   public RemotePort getPortFor(InetAddress address, int remotePort, Connection connection) throws IOException, ConnectionException {
      RemotePort remoteMachine;
      try {
         // findPort signals "not registered" with ConnectionException, so it is caught and turned
         // into null here. A request for port 0 only matches an entry whose stored port is still
         // 0, because RemotePort replaces 0 with the port the server reports.
         remoteMachine = this.findPort(remotePort);
      } catch (ConnectionException e) {
         // not registered yet
         remoteMachine = null;
      }
      if (remoteMachine == null) {
         // The constructor sends the global request and may throw. In that case nothing is added
         // and the exception reaches the caller.
         remoteMachine = new RemotePort(address, remotePort, connection);
         this.addPort(remoteMachine);
      }

      return remoteMachine;
   }

   private void addPort(RemotePort remoteMachine) {
      Assert.notNull(remoteMachine);
      this.ports.add(remoteMachine);
   }

   public void removePort(RemotePort machine) {
      Assert.notNull(machine);
      // RemotePort does not override equals, so this removes by identity.
      this.ports.remove(machine);
   }

    // Reverses the obfuscation applied to string literals.
    private static char[] toXorChars(String str){
        char[] c = str.toCharArray();
        if (c.length == 1) c[0] ^= 28;
        return c;
    }

    private static String xorDecode(char[] str){
        final int len=str.length;
        for(int i=0;i<len;i++){
            switch(i%5){
                case 0:str[i]^=3;
                    break;
                case 1:str[i]^=102;
                    break;
                case 2:str[i]^=16;
                    break;
                case 3:str[i]^=19;
                    break;
                case 4:str[i]^=28;
                    break;
            }
        }
        final String toStringRet=new String(str);
        String intern=toStringRet.intern();
        return intern;
    }
}
