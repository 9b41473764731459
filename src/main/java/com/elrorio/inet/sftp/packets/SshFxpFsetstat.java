package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//----- SshFxpFsetstat -----------------------------------------------------------------------------------

/**
 * SshFxpFsetstat represents the SFTP SSH_FXP_FSETSTAT packet
 */
public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

   /**
    * SFTP SSH_FXP_FSETSTAT type
    */
   public static final int TYPE = 10;

   /**
    * Handle
    */
   private final byte[] handle;

   /**
    * File attributes
    */
   private final SftpFileAttributes attrs;

   private static final String[] labels = {
      decodeXor( toXorChars( "" ) ),
      decodeXor( toXorChars( "" ) ),
      decodeXor( toXorChars( "" ) ) };

   /**
    * Attempt to read a SSH_FXP_FSETSTAT {@link SftpPacket} from the specified input stream.
    *
    * @param stream    A pre-existing InputStream
    * @param charsetDe charset name
    * @return an SshFxpFsetstat representing this packet
    * @throws IOException on I/O error
    */
   public static SftpPacket readFrom(InputStream stream, String charsetDe) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      SftpPacket packet = new SshFxpFsetstat(SshString.readValue(stream), SftpFileAttributes.readFrom(stream, charsetDe));
      packet.setId(id);
      return packet;
   }


   /**
    * Creates an SFTP SSH_FXP_FSETSTAT packet
    *
    * @param handle Handle
    * @param attrs  File attributes
    */
   public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
      super(TYPE);
      Assert.notNull(handle);
      Assert.notNull(attrs);
      this.handle = handle;
      this.attrs = attrs;
   }

   public byte[] getHandle() {
      return handle;
   }

   public SftpFileAttributes getAttrs() {
      return attrs;
   }

   /**
    * Write this SFTP SSH_FXP_FSETSTAT packet to a stream
    *
    * @param stream pre-existing stream
    * @throws IOException on I/O error
    */
   @Override
   public void writeTo(OutputStream stream, String charsetCoder) throws IOException {
      super.writeTo(stream, charsetCoder);
      SshString.writeValue(handle, stream);
      attrs.writeTo(stream, charsetCoder);
   }


   /**
    * Calls the <code>onSshFxpFsetstat</code> method for this {@link SshFxpFsetstat} request type
    *
    * @param dispatcher The dispatcher
    * @return the dispatcher's response packet
    * @throws IOException on I/O error
    */
   public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
      Assert.notNull(dispatcher);
      return dispatcher.onSshFxpFsetstat(this);
   }


   /**
    * @return <code>String</code> representation of an <code>SshFxpFsetstat</code>
    */
   @Override
   public String toString() {
      boolean flag = SftpFileAttributes.isFlag;
      StringBuffer buffer = new StringBuffer();
      buffer.append( labels[0] );
      buffer.append( labels[1] );

      for( int i = 0; i < handle.length; ++i ) {
         buffer.append( handle[i] );
         if( i < handle.length - 1 ) {
            buffer.append( ' ' );
         }
         if( flag ) {
            break;
         }
      }
      buffer.append( labels[2] ).append( attrs );
      return buffer.toString();
   }

   private static char[] toXorChars( String input ) {
      char[] chars = input.toCharArray();
      if( chars.length == 1 ) {
         chars[0] ^= 28;
      }
      return chars;
   }

   private static String decodeXor( char[] input ) {
      int index = -1;
      int length = input.length;
      char[] chars = input;

      while( length > ++index ) {
         chars[index] = ( char ) ( chars[index] ^ ( index % 5 != 0 ? ( index % 5 != 1 ? ( index % 5 != 2 ? ( index % 5 != 3 ? 28
                                                                                                                      : 59 )
                                                                                                      : 114 )
                                                                                   : 91 )
                                                                : 64 ) );
      }
      return new String( chars ).intern();
   }
}
