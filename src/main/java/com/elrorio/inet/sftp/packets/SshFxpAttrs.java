package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//----- SshFxpAttrs ----------------------------------------------------------------------------------------------------

/**
 * SshFxpAttrs represents the SFTP SSH_FXP_ATTRS packet
 */
public class SshFxpAttrs extends SftpPacket {

   /**
    * SFTP SSH_FXP_ATTRS type
    */
   public static final int TYPE = 105;

   /**
    * SFTP SSH_FXP_ATTRS file attributes
    */
   private final SftpFileAttributes attrs;

   private static final String label = decodeXor( toXorChars( "" ) );

   /**
    * Attempt to read a <code>SSH_FXP_ATTRS</code> {@link SftpPacket} from the specified input stream.
    *
    * @param stream  a pre-existing InputStream
    * @param charset charset name
    * @return an SshFxpAttrs representing this packet
    * @throws IOException on I/O error
    */
   public static SftpPacket readFrom(InputStream stream, String charset) throws IOException {
      long id = SshUint32.readLongFrom(stream);
      SftpFileAttributes attrs = SftpFileAttributes.readFrom(stream, charset);
      SftpPacket packet = new SshFxpAttrs(attrs);
      packet.setId(id);
      return packet;
   }

   //----- constructor methods

   /**
    * Creates an SFTP SSH_FXP_ATTRS packet
    *
    * @param attrs file attributes
    */
   public SshFxpAttrs(SftpFileAttributes attrs) {
      super(TYPE);
      Assert.notNull(attrs);
      this.attrs = attrs;
   }


   /**
    * Retrieve the attributes
    *
    * @return attributes
    */
   public SftpFileAttributes getAttrs() {
      return attrs;
   }

   /**
    * Write this SFTP SSH_FXP_ATTRS packet to a stream
    *
    * @param stream  the stream to receive this SSH_FXP_ATTRS packet
    * @param charset Encoding charset
    * @throws IOException on I/O error
    */
   @Override
   public void writeTo(OutputStream stream, String charset) throws IOException {
      super.writeTo(stream, charset);
      attrs.writeTo(stream, charset);
   }


   /**
    * @return <code>String</code> representation of this <code>SshFxpAttrs</code>
    */
   @Override
   public String toString() {
      return label + attrs;
   }

   private static char[] toXorChars( String input ) {
      char[] chars = input.toCharArray();
      if( chars.length == 1 ) {
         chars[0] = ( char ) ( chars[0] ^ '\u003A' );
      }
      return chars;
   }

   private static String decodeXor( char[] input ) {
      int index = -1;
      int length = input.length;
      char[] chars = input;

      while( length > ++index ) {
         chars[index] = ( char ) ( chars[index] ^ ( index % 5 != 0 ? ( index % 5 != 1 ? ( index % 5 != 2 ? ( index % 5 != 3 ? 58 : 68 )
                                                                                                 : 21 )
                                                              : 20 )
                                                              : 30 ) );
      }
      return new String( chars ).intern();
   }
}
