package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SshFxpHandle represents the SFTP SSH_FXP_HANDLE packet
 */
public class SshFxpHandle extends SftpPacket {

   /**
    * SFTP SSH_FXP_HANDLE type
    */
   public static final int TYPE = 102;

   /**
    * SFTP SSH_FXP_HANDLE handle
    */
   private final byte[] handle;

   private static final String[] labels = {
      decodeXor( toXorChars( "" ) ),
      decodeXor( toXorChars( "" ) ) };

   /**
    * Attempt to read a SSH_FXP_HANDLE {@link SftpPacket} from the specified input stream.
    *
    * @param stream    pre-existing stream
    * @param charsetDe charset name
    * @return an SshFxpHandle representing this packet
    * @throws IOException on I/O error
    */
   public static SftpPacket readFrom(InputStream stream, String charsetDe) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      return new SshFxpHandle(id, SshString.readValue(stream));
   }

   //----- constructor methods

   /**
    * Create an SshFxpHandle from the specified parameters.
    *
    * @param id     request id
    * @param handle Handle
    */
   private SshFxpHandle(long id, byte[] handle) {
      this(handle);
      setId(id);
   }

   /**
    * Creates an SFTP SSH_FXP_HANDLE packet
    *
    * @param handle Handle
    */
   public SshFxpHandle(byte[] handle) {
      super(TYPE);
      Assert.notNull(handle);
      this.handle = handle;
   }

   public byte[] getHandle() {
      return handle;
   }

   /**
    * Write this SFTP SSH_FXP_HANDLE packet to a stream
    *
    * @param stream the stream to receive the SSH_FXP_HANDLE
    * @throws IOException on I/O error
    */
   @Override
   public void writeTo(OutputStream stream, String charsetCoder) throws IOException {
      super.writeTo(stream, charsetCoder);
      SshString.writeValue(handle, stream);
   }

   /**
    * @return <code>String</code> representation of an <code>SshFxpHandle</code>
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
         chars[0] ^= 68;
      }
      return chars;
   }

   private static String decodeXor( char[] input ) {
      int index = -1;
      int length = input.length;
      char[] chars = input;

      while( length > ++index ) {
         chars[index] = ( char ) ( chars[index] ^ ( index % 5 != 0 ? ( index % 5 != 1 ? ( index % 5 != 2 ? ( index % 5 != 3 ?
                                                                                                       68 : 2 ) : 28 )
                                                                                  : 23 )
                                                                : 102 ) );
      }
      return new String( chars ).intern();
   }
}
