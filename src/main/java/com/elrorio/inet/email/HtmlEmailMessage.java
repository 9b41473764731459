/*
 * Assembles a message with plain-text and HTML alternatives plus embedded resources, but only when
 * getMessage is first called. The setters and embed just record values in fields. getMessage then
 * builds a container with a text part and an HTML part, reads each embedded URL or file into its
 * own part on this message, appends the container after them, and renders through
 * EmailMessage.getMessage. needsBuild makes this happen once, so changes to bodies or embeds after
 * the first render do not show up in later output.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

/**
 *  Email message with a text body, an HTML body and embedded resources.
 */
public class HtmlEmailMessage extends EmailMessage {

   /**
    * Maps each logical id to either a URL or a File, which getMessage tells apart by instanceof;
    * embedding the same id again replaces the earlier source.
    */
   private Hashtable embeddedParts = new Hashtable();
   private String textBody = EMPTY_STRING;
   private String htmlBody = EMPTY_STRING;
   /**
    * Cleared after the first build so the parts are not added twice.
    */
   private boolean needsBuild = true;
   private static final String EMPTY_STRING = "";
   /**
    * Content types and header names used by getMessage, built by this class's own charsToString,
    * which uses different XOR constants from EmailMessage.
    */
   private static final String[] strings =
   {
      charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      charsToString(stringToChars("")),
      charsToString(stringToChars(""))};


   public HtmlEmailMessage()
      throws MimeException {
      super();
   }

   @Override
   public void addAttachment(Attachment attachment)
      throws MimeException {
      // Passes false, so the body is never moved or replaced; the attachment becomes a part right
      // away, ahead of the parts getMessage adds later.
      super.addAttachment(attachment, false);
   }

   public void setTextBody(String body) {
      this.textBody = body;
   }

   public void setHtmlBody(String body) {
      htmlBody = body;
   }

   public void setHtmlBody(File body)
      throws IOException {
      // new String(bytes) uses the platform default charset.
      htmlBody = new String(this.readFileBytes(body));
   }

   public void setTextBody(File body)
      throws IOException {
      textBody = new String(this.readFileBytes(body));
   }

   /**
    *  Embeds the resource at the given URL as a part of the message under the
    *  given logical id.
    */
   public void embed(URL src, String logicalID) {
      embeddedParts.put(logicalID, src);
   }

   /**
    *  Embeds the given local file as a part of the message under the given
    *  logical id.
    */
   public void embed(File localFile, String logicalID) {
      embeddedParts.put(logicalID, localFile);
   }

   /**
    *  Renders the MIME form of what this message instance represents.
    *
    */
   @Override
   public byte[] getMessage()
      throws MimeException {
      int flag = EmailAddress.flag;
      MimeMessage msg;
      MimeMessage altFormatMsg;
      String fqURL;
      String mimeType;
      if (needsBuild) {
         msg = new MimeMessage();
         // msg is the container for the two alternatives, with type strings[6].
         msg.setContentType(strings[6]);
         // A failure here is printed and that alternative is left out, and the build goes on
         // without it.
         try {
            altFormatMsg = new MimeMessage();
            altFormatMsg.setContentType(strings[4]);
            altFormatMsg.addHeader(new MimeHeader(strings[3], strings[2]));
            altFormatMsg.setBody(textBody);
            msg.addPart(altFormatMsg);
         }
         catch (Exception e) {
            System.out.println(e);
         }
         try {
            altFormatMsg = new MimeMessage();
            altFormatMsg.setContentType(strings[0]);
            altFormatMsg.addHeader(new MimeHeader(strings[3], strings[2]));
            altFormatMsg.setBody(this.htmlBody);
            msg.addPart(altFormatMsg);
         }
         catch (Exception e) {
            System.out.println(e);
         }
         // process embedded resources
         try {
            // Hashtable key order is not defined, so embedded parts come in no fixed order; an
            // exception on any entry ends the loop and leaves out the remaining entries.
            for (Enumeration e = embeddedParts.keys(); e.hasMoreElements();) {
               fqURL = (String) e.nextElement();
               // content type comes from the connection or is guessed from the file name
               mimeType = EMPTY_STRING;
               ByteArrayOutputStream image = new ByteArrayOutputStream();
               InputStream imageStream = null;
               if (embeddedParts.get(fqURL) instanceof URL) {
                  URLConnection con = ((URL) embeddedParts.get(fqURL)).openConnection();
                  mimeType = con.getContentType();
                  imageStream = con.getInputStream();
               }
               else {
                  File img = (File) embeddedParts.get(fqURL);
                  imageStream = new FileInputStream(img);
                  // For files the type is guessed from the name alone; for URLs the connection's
                  // reported type is used, and it may be null.
                  mimeType = new MimetypesFileTypeMap().getContentType(img.getName());
               }
               int b = -1;
               // read data from the InputStream
               while ((b = imageStream.read()) != -1) {
                  image.write(b);
                  if (flag != 0)
                     break;
               }
               imageStream.close();
               altFormatMsg = new MimeMessage();
               if (mimeType == null)
                  mimeType = strings[1];
               altFormatMsg.setContentType(mimeType);
               // The id given to embed is stored as the strings[5] header value of the part.
               altFormatMsg.addHeader(strings[5], EMPTY_STRING + fqURL + EMPTY_STRING);
               altFormatMsg.addHeader(new MimeHeader(strings[3], strings[2]));
               altFormatMsg.setBody(image.toByteArray());
               super.addPart(altFormatMsg);
               if (flag != 0)
                  break;
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
         // The alternatives container is added after all embedded parts.
         super.addPart(msg);
         needsBuild = false;
      } // end of building message
      // Rendering goes through EmailMessage.getMessage, so the strings[10] header is still removed
      // from the output.
      return super.getMessage();
   }

   /**
    * Reads one byte at a time until end of stream and closes the stream in finally; an unreadable
    * file makes the FileInputStream constructor throw, and the exception propagates.
    */
   private byte[] readFileBytes(File file)
      throws IOException {
      int flag = EmailAddress.flag;
      FileInputStream fin = null;
      ByteArrayOutputStream fBuffer = null;
      try {
         fin = new FileInputStream(file);
         fBuffer = new ByteArrayOutputStream();
         int b = -1;
         do {
            if ((b = fin.read()) == -1)
               break;
            fBuffer.write(b);
         }
         while (flag == 0);
      }
      finally {
         if (fin != null)
            fin.close();
      }
      return fBuffer.toByteArray();
   }

   /**
    * Only one-character input is changed, by XOR with '7'; combined with the 0x49 that
    * charsToString applies at index 0, a single char ends up XORed with 0x7E.
    */
   private static char[] stringToChars(String sourceString) {
      char[] chars = sourceString.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= '7';
      }
      return chars;
   }

   /**
    * XORs each char in place with a constant chosen by its index modulo 5 (0x49, 0x64, 0x07, 0x34,
    * 0x37) and interns the result.
    */
   private static String charsToString(char[] characters) {
      char characterAtIndex;
      char[] charArray = characters;
      for (int index = 0, length = charArray.length; index < length; index++) {
         characterAtIndex = charArray[index];
         switch (index % 5) {
            case 0:
               characterAtIndex = (char) (0x49 ^ characterAtIndex);
               break;
            case 1:
               characterAtIndex = (char) (0x64 ^ characterAtIndex);
               break;
            case 2:
               characterAtIndex = (char) (0x7 ^ characterAtIndex);
               break;
            case 3:
               characterAtIndex = (char) (0x34 ^ characterAtIndex);
               break;
            default:
               characterAtIndex = (char) (0x37 ^ characterAtIndex);
               break;
         }
         charArray[index] = characterAtIndex;
      }

      return new String(charArray).intern();
   }
}
