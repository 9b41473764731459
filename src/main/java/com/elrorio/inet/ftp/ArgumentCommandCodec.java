/*
 * Encodes and decodes two FTP commands that each carry a single argument: the outer codec produces
 * PathCommand2 and the nested ArgumentCommand3Codec produces ArgumentCommand3. Each codec writes
 * its keyword from getName() and then the command's argument, with a shared delimiter string
 * passed to both CommandIo.writeToken calls. Reading works in the same order: the first token is
 * read and compared case-insensitively with the keyword, and only on a match is the argument token
 * read and wrapped in a reply bound to the given ConnectionContext. Each class builds its own
 * strings table once, when the class is initialised, by running its two private char-transform
 * helpers.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ftp.reply.BaseReply;
import com.elrorio.inet.ftp.reply.ReplyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ArgumentCommandCodec implements ReplyCodec {

  /**
   * Built once at class initialisation. strings[2] is the command keyword, strings[0] the value
   * getCommand reports, and strings[1] the delimiter handed to every CommandIo call below.
   */
  private static final String[] strings = { decodeString(xorChars("")),
          decodeString(xorChars("")),
          decodeString(xorChars("")) };


   public ArgumentCommandCodec() {}

   @Override
   public String getName() {
      return strings[2];
   }

   @Override
   public Class getReplyClass() {
      return PathCommand2.class;
   }

   @Override
   public String getCommand() {
      return strings[0];
   }

   @Override
   public boolean isMultiline() {
      return true;
   }

   @Override
   public void write(final BaseReply reply, final OutputStream stream) throws IOException {
      // The cast throws ClassCastException for any reply that is not a PathCommand2, so this codec
      // must only be handed replies whose class matches getReplyClass().
      final PathCommand2 command = (PathCommand2) reply;
      // The keyword is written first and the argument second, which is the same order read()
      // expects. Only the second token passes true as its final flag.
      CommandIo.writeToken( getName(), strings[1], false, false, stream );
      CommandIo.writeToken( command.getValue(), strings[1], false, true, stream );
   }

   @Override
   public BaseReply read(final ConnectionContext context, final InputStream stream) throws IOException {
      final String name = CommandIo.readToken(stream, false, strings[1] );
      // The match ignores case, so a keyword arriving in lower or mixed case is still accepted. On
      // a mismatch the codec returns null instead of throwing.
      if( !name.equalsIgnoreCase( getName() ) ) {
         return null;
      } else {
         String argument = CommandIo.readToken(stream, true, strings[1] );
         // A missing argument is turned into an empty string, so PathCommand2 is never built with
         // a null value. The nested ArgumentCommand3Codec does not do this.
         if( argument == null ) {
            argument = "";
         }

         return new PathCommand2( context, argument );
      }
   }

  /**
   * Changes the array only when it holds exactly one character, by XOR-ing that character with 49.
   * Arrays of any other length are returned unchanged.
   */
  private static char[] xorChars(final String string) {
    final char[] s = string.toCharArray();
    if(s.length == 1) {
      s[0] ^= 49;
    }
    return s;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, then interns the result.
   * For example, index 0 uses 37, index 6 uses 47 and index 9 uses 49.
   */
  private static String decodeString(final char[] string) {
    final int length = string.length;

    for(int i = 0; length > i; i++) {
      switch(i % 5) {
        case 0:
          string[i] ^= 37;
          break;
        case 1:
          string[i] ^= 47;
          break;
        case 2:
          string[i] ^= 72;
          break;
        case 3:
          string[i] ^= 113;
          break;
        default:
          string[i] ^= 49;
      }
    }
    return new String(string).intern();
  }

    /**
     * The codec of {@link ArgumentCommand3} replies.
     */
    public static final class ArgumentCommand3Codec implements ReplyCodec {

        /**
         * This table is separate from the outer class's table: strings[2] is the keyword,
         * strings[1] the value getCommand reports and strings[0] the delimiter.
         */
        private static final String[] strings = {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
        };

        public String getName() {
            return strings[2];
        }

        public Class getReplyClass() {
            return ArgumentCommand3.class;
        }

        public String getCommand() {
            return strings[1];
        }

        public boolean isMultiline() {
            // Unlike the outer PathCommand2 codec, this codec reports itself as single-line.
            return false;
        }

        public void write(BaseReply baseReply, OutputStream out) throws IOException {
            ArgumentCommand3 command = (ArgumentCommand3)baseReply;
            CommandIo.writeToken(getName(), strings[0], false, false, out);
            CommandIo.writeToken(command.getArgument(), strings[0], false, true, out);
        }

        public BaseReply read(ConnectionContext context, InputStream in) throws IOException {
            String commandType = CommandIo.readToken(in, false, strings[0]);
            if (!commandType.equalsIgnoreCase(getName())) return null;
            // The argument token is passed to ArgumentCommand3 exactly as read, so it may be null
            // if readToken returns null.
            String commandValue = CommandIo.readToken(in, true, strings[0]);
            return new ArgumentCommand3(context, commandValue);
        }




        private static char[] decodeChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) chars[0] ^= 62;
            return chars;
        }

        private static String decodeString(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                // Uses the same five-key cycle on index modulo 5 as the outer class, but with its
                // own keys: 95, 37, 127, 119 and 62.
                chars[i] ^= (i % 5 == 0) ? 95 : (i % 5 == 1) ? 37 : (i % 5 == 2) ? 127 : (i % 5 == 3) ? 119 : 62;
            }
            return new String(chars).intern();
        }
    }
}
