package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpFstat represents the SFTP SSH_FXP_FSTAT packet
 */
public class SshFxpFstat extends SftpPacket implements Dispatchable {

   /**
    * SFTP SSH_FXP_FSTAT type
    */
   public static final int TYPE = 8;

   /*
    * Handle
    */
   private final byte[] handle;

   private static final String[] labels = {
      decodeXor( toXorChars( "" ) ),
      decodeXor( toXorChars( "" ) ) };

   /**
    * Attempt to read a SSH_FXP_FSTAT {@link SftpPacket} from the specified input stream.
    *
    * @param stream A pre-existing InputStream
    * @return an SshFxpFstat representing this packet
    * @throws IOException on I/O error
    */
   public static SftpPacket readFrom(InputStream stream, String charsetCode) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      SftpPacket packet = new SshFxpFstat(SshString.readValue(stream));
      packet.setId(id);
      return packet;
   }

   /**
    * Creates an SFTP SSH_FXP_FSTAT packet
    *
    * @param handle Handle
    */
   public SshFxpFstat(byte[] handle) {
      super(TYPE);
      Assert.notNull(handle);
      this.handle = handle;
   }

   public byte[] getHandle() {
      return handle;
   }

   /**
    * Write this SFTP SSH_FXP_FSTAT packet to a stream
    *
    * @param stream       pre-existing stream
    * @param charsetCoder charset name
    * @throws IOException on I/O error
    */
   @Override
   public void writeTo(OutputStream stream, String charsetCoder) throws IOException {
      super.writeTo(stream, charsetCoder);
      SshString.writeValue(handle, stream);
   }

   /**
    * Calls the <code>onSshFxpFstat</code> method for this {@link SshFxpFstat} request type
    *
    * @param dispatcher dispatcher
    * @return the dispatcher's response packet
    * @throws IOException on I/O error
    */
   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Assert.notNull(dispatcher);
      return dispatcher.onSshFxpFstat(this);
   }

   /**
    * @return <code>String</code> representation of an <code>SshFxpFstat</code>
    */
   @Override
   public String toString() {
      boolean flag = SftpFileAttributes.isFlag;
      StringBuffer buffer = new StringBuffer( labels[1] );
      buffer.append( labels[0] );

      for( int i = 0; i < handle.length; ++i ) {
         buffer.append( handle[i] );
         if( i < handle.length - 1 ) {
            buffer.append( ' ' );
         }

         if( flag ) {
            break;
         }
      }
      return buffer.toString();
   }

   private static char[] toXorChars( String input ) {
      char[] chars = input.toCharArray();
      if( chars.length == 1 ) {
         chars[0] ^= 71;
      }
      return chars;
   }

   private static String decodeXor( char[] input ) {
      int index = -1;
      int length = input.length;
      char[] chars = input;

      while( length > ++index ) {
         chars[index] = ( char ) ( chars[index] ^ ( index % 5 != 0 ? ( index % 5 != 1 ? ( index % 5 != 2 ? ( index % 5 != 3 ?
                                                                                                      71 : 17 ) : 114 )
                                                                                 : 119 )
                                                                : 112 ) );
      }
      return new String( chars ).intern();
   }
}
