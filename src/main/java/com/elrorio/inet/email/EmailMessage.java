/*
 * Builds and reads email messages on top of MimeMessage. The constructors add date, message-id and
 * content headers, the setters and getters read and write single named headers, and the attachment
 * and body methods walk the part tree. Every header name and fixed value comes from the static
 * strings table, which is built once at class load by charsToString and stringToChars, so each
 * index means one name or value throughout the class. getMessage renders through MimeMessage but
 * drops the strings[10] header from a re-parsed copy. getBody follows only the first part at each
 * level, while getAttachments checks each direct part.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 *  Extends the MimeMessage class and provides
 *  accessor/mutator methods for setting common Email attributes,
 *  attachments and the message priority.
 */
public class EmailMessage extends MimeMessage {

   private static final String EMPTY_STRING = "";
   private static final String datePattern;
   private static final DecimalFormat offsetFormat;
   private static final TimeZone timeZone;
   /**
    * Header names and values used by every method below, indexed 0 to 38 and filled in the static
    * block.
    */
   private static final String[] strings;


   /**
    *  Creates a new message with a date header, a generated message id
    *  and default content headers.
    */
   public EmailMessage()
      throws MimeException {
      super();
      int flag = EmailAddress.flag;
      MimeHeader header;
      // Default headers are added in this order: date, the strings[34] header, message id, the
      // strings[29] header, and a content type header carrying attribute strings[28] set to
      // strings[31].
      this.addHeader(new MimeHeader(strings[22], this.buildDateHeader()));
      this.addHeader(new MimeHeader(strings[34], strings[33]));
      this.addHeader(new MimeHeader(strings[35], this.buildMessageId()));
      this.addHeader(new MimeHeader(strings[29], strings[32]));
      header = new MimeHeader(strings[11], strings[30]);
      header.addAttribute(new MimeHeaderAttr(strings[28], strings[31]));
      this.addHeader(header);
      if (flag != 0)
         AbstractEvent.flag = !AbstractEvent.flag;
   }

   /**
    *   Creates a new message with the given recipient and sender.
    */
   public EmailMessage(String to, String from)
      throws MimeException {
      this();
      // addHeader, not addReplaceHeader, is used here, so these headers follow the defaults added
      // by this().
      this.addHeader(new MimeHeader(strings[0], to));
      this.addHeader(new MimeHeader(strings[4], from));
   }

   /**
    *   Creates a new message with the given recipient, sender, subject and body.
    */
   public EmailMessage(String to, String from, String subject, String msg)
      throws MimeException {
      this();
      int flag = EmailAddress.flag;
      this.addHeader(new MimeHeader(strings[0], to));
      this.addHeader(new MimeHeader(strings[4], from));
      this.addHeader(new MimeHeader(strings[1], subject));
      this.setBody(msg);
      if (AbstractEvent.flag) {
         flag++;
         EmailAddress.flag = flag;
      }
   }

   public EmailMessage(byte[] data)
      throws MimeException {
      // Parses existing message bytes; none of the default headers from the no-argument
      // constructor are added.
      super(data);
   }

   /**
    *   Generates the Email message based on all headers and parts
    *   that have been added, leaving out the Bcc header.
    *   @exception MimeException Represents any problems that occur creating
    *   an email message.
    */
   @Override
   public byte[] getMessage()
      throws MimeException {
      // Bcc recipients must not show up in the message itself
      if (this.getHeader(strings[10]) != null)
      {
         // The header is removed from a copy re-parsed from the rendered bytes, so this object
         // keeps it and getBcc still returns it after rendering.
         MimeMessage tmpMsg = new MimeMessage(super.getMessage());
         tmpMsg.removeHeader(strings[10]);
         return tmpMsg.getMessage();
      }
      else
         return super.getMessage();
   }

   /**
    *   Sets the content type of this message with the given charset,
    *   or with the default charset when charset is null.
    */
   public void setContentType(String type, String charset)
      throws MimeException {
      // Goes through addReplaceHeader so the content type added by the constructor is the one
      // affected; a null charset gives attribute strings[28] the default value strings[31].
      MimeHeader header = new MimeHeader(strings[11], type);
      if (charset == null) {
         header.addAttribute(new MimeHeaderAttr(strings[28], strings[31]));
         if (EmailAddress.flag == 0) {
            this.addReplaceHeader(header);
            return;
         }
      }
      header.addAttribute(new MimeHeaderAttr(strings[28], charset));
      this.addReplaceHeader(header);
   }

   @Override
   public void setContentType(String type)
      throws MimeException {
      // Delegates with a null charset, so the default charset attribute is applied.
      this.setContentType(type, null);
   }

   @Override
   public String getContentType() {
      // Returns only the header value, without its attributes, or null when no content type header
      // exists.
      MimeHeader h = this.getHeader(strings[11]);
      if (h == null)
         return null;
      return h.getValue();
   }

   public void addAttachment(Attachment attachment)
      throws MimeException {
      // The single-argument form treats the attachment as inline, which replaces the current body
      // as described for the two-argument form.
      this.addAttachment(attachment, true);
   }

   /**
    *   Adds a new attachment as a new Part.  When isInline is set and the
    *   message has no parts yet, the current body is first moved into a
    *   part of its own; the body is then replaced.
    */
   public void addAttachment(Attachment attachment, boolean isInline)
      throws MimeException {
      try {
         if (isInline) {
            // Only the first inline attachment moves the body: once any part exists, later calls
            // skip this block and the body is overwritten without being saved.
            if (!this.getParts().hasMoreElements()) {
               MimeHeader contentType = this.getHeader(strings[11]);
               MimeHeader ceHeader = this.getHeader(strings[29]);
               MimeMessage newPart = new MimeMessage();
               // The content type and strings[29] headers are copied along with the body, so the
               // first part renders the original body with the headers the message had.
               newPart.addHeader(contentType);
               newPart.addHeader(ceHeader);
               newPart.setBody(this.getBodyData());
               this.addPart(newPart);
            }
            // Runs on every inline call and sets the body to strings[38], encoded in charset
            // strings[37].
            this.setBody(strings[38].getBytes(strings[37]));
         }
         this.addPart(attachment);
      }
      catch (UnsupportedEncodingException err) {
         // Raised when the JVM does not support charset strings[37]; the attachment is not added
         // in that case.
         throw new MimeException(strings[36]);
      }
   }

   /**
    *   Gets an enumeration of the attachments found in this message.
    *   Note that this method will scan each part one level down.
    */
   public Enumeration getAttachments()
      throws MimeException {
      // A new Vector is built on each call, so the returned enumeration does not change when parts
      // are added later.
      synchronized (this) {
         return this.collectAttachments(this).elements();
      }
   }

   /**
    * Passes each direct part of msgParent to findAttachment, which itself looks one level into
    * container parts; msgParent is tested itself only when it has no parts. With EmailAddress.flag
    * at zero, the do-while runs until the parts run out and returns from inside the loop.
    */
   private Vector collectAttachments(MimeMessage msgParent)
      throws MimeException {
      int flag = EmailAddress.flag;
      Enumeration msgParts = msgParent.getParts();
      Vector vAttachments = new Vector();
      Attachment attachment;
      if (msgParts.hasMoreElements()) {
         do {
            if (!msgParts.hasMoreElements()) {
               return vAttachments;
            }
            attachment = this.findAttachment((MimeMessage) msgParts.nextElement());
            if (attachment != null)
               vAttachments.add(attachment);
         }
         while (flag == 0);
      }
      //
      // a message without parts may be an attachment itself
      //
      attachment = this.findAttachment(msgParent);
      if (attachment != null)
         vAttachments.add(attachment);
      return vAttachments;
   }

   /**
    * Decides whether mimeSplit is an attachment, first by its content type header and then by its
    * disposition header, and returns null when neither test matches. Header values are lower-cased
    * before comparison, so only lower-case table entries can match.
    */
   private Attachment findAttachment(MimeMessage mimeSplit)
      throws MimeException {
      int flag = EmailAddress.flag;
      MimeHeader header = mimeSplit.getHeader(strings[11]);
      contentTypeCheck:
      {
         if (header != null) {
            String sValue = header.getValue().toLowerCase();
            // For the container type strings[21], the attachment is taken from the first
            // qualifying nested part rather than from mimeSplit itself.
            if (sValue.equals(strings[21])) {
               // the first qualifying part becomes the attachment
               Enumeration e = mimeSplit.getParts();
               while (e.hasMoreElements()) {
                  MimeMessage mimePart = (MimeMessage) e.nextElement();
                  MimeHeader hContentType = mimePart.getHeader(strings[11]);
                  MimeHeader hContentDisposition = mimePart.getHeader(strings[12]);
                  // Nested parts that have no content type, or whose type is strings[20], are
                  // passed over.
                  if (hContentType != null && !hContentType.getValue().toLowerCase().equals(strings[20])) {
                     MimeHeaderAttr nameAttr = null;
                     String sAttachmentName = null;
                     // The name is looked up first in the disposition attribute strings[19], then
                     // in the content type attribute strings[17]; with neither, the unnamed
                     // Attachment constructor is used.
                     if (hContentDisposition != null)
                        nameAttr = hContentDisposition.getAttribute(strings[19]);
                     if (nameAttr != null)
                        sAttachmentName = nameAttr.getValue();
                     else {
                        nameAttr = hContentType.getAttribute(strings[17]);
                        if (nameAttr != null)
                           sAttachmentName = nameAttr.getValue();
                     }
                     byte[] attachmentBodyData = mimePart.getBodyData();
                     if (sAttachmentName != null)
                        return new Attachment(sAttachmentName, attachmentBodyData);
                     else
                        return new Attachment(attachmentBodyData);
                  }
                  if (flag != 0)
                     break;
               }
               // When no nested part qualifies, control leaves the labeled block, and only the
               // disposition test can still match.
               if (flag == 0)
                  break contentTypeCheck;
            }
            if (sValue.equals(strings[16])) {
               return new Attachment(mimeSplit);
            }
            // && binds tighter than ||, so an exact strings[15] matches on its own, while a type
            // starting with strings[13] also needs the strings[17] attribute.
            if (sValue.equals(strings[15]) || sValue.startsWith(strings[13]) && header.getAttribute(strings[17]) != null) {
               return new Attachment(mimeSplit);
            }
         }
      }
      //
      // fall back to the disposition header of the message
      //
      MimeHeader hContentDisposition = mimeSplit.getHeader(strings[12]);
      if (hContentDisposition != null) {
         String disposition = hContentDisposition.getValue().toLowerCase();
         // The same precedence applies: strings[14] matches on its own, and strings[18] matches
         // only with a strings[19] attribute.
         if (disposition.equals(strings[14]) || disposition.equals(strings[18]) && hContentDisposition.getAttribute(strings[19]) != null)
            return new Attachment(mimeSplit);
      }
      return null;
   }

   public void setFrom(String from)
      throws MimeException {
      // Each setter goes through addReplaceHeader; the charset overloads pass the charset on to
      // the MimeHeader constructor.
      this.addReplaceHeader(new MimeHeader(strings[4], from));
   }

   public void setFrom(String from, String charset)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[4], from, charset));
   }

   public void setTo(String msgTo)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[0], msgTo));
   }

   public void setTo(String msgTo, String charset)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[0], msgTo, charset));
   }

   public void setCc(String cc)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[3], cc));
   }

   public void setCc(String cc, String charset)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[3], cc, charset));
   }

   public void setBcc(String bcc)
      throws MimeException {
      // This header has only a setter without charset, and getMessage leaves it out of the
      // rendered output.
      this.addReplaceHeader(new MimeHeader(strings[10], bcc));
   }

   public void setReplyTo(String replyTo, String charset)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[2], replyTo, charset));
   }

   public void setReplyTo(String replyTo)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[2], replyTo));
   }

   public void setSubject(String subject)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[1], subject));
   }

   public void setSubject(String subject, String charset)
      throws MimeException {
      this.addReplaceHeader(new MimeHeader(strings[1], subject, charset));
   }

   public String getSubject() {
      // Each getter returns the raw header value, or null when the header is absent.
      MimeHeader h = this.getHeader(strings[1]);
      if (h == null)
         return null;
      return h.getValue();
   }

   public String getFrom() {
      MimeHeader h = this.getHeader(strings[4]);
      if (h == null)
         return null;
      return h.getValue();
   }

   public String getTo() {
      MimeHeader h = this.getHeader(strings[0]);
      if (h == null)
         return null;
      return h.getValue();
   }

   public String getCc() {
      MimeHeader h = this.getHeader(strings[3]);
      if (h == null)
         return null;
      return h.getValue();
   }

   public String getBcc() {
      MimeHeader h = this.getHeader(strings[10]);
      if (h == null)
         return null;
      return h.getValue();
   }

   public String getDate() {
      // Holds the value built by buildDateHeader at construction, or the parsed value for messages
      // created from bytes.
      MimeHeader h = this.getHeader(strings[22]);
      if (h == null)
         return null;
      return h.getValue();
   }

   public String getReplyTo() {
      MimeHeader h = this.getHeader(strings[2]);
      if (h == null)
         return null;
      return h.getValue();
   }

   @Override
   public String getBody()
      throws MimeException {
      String cType = this.getContentType();
      // Only an exact, case-insensitive match to strings[23], strings[24] or strings[25] goes to
      // extractBody; any other type, or no content type at all, uses the MimeMessage body.
      if (cType == null || !(cType.equalsIgnoreCase(strings[23]) || cType.equalsIgnoreCase(strings[25]) || cType.equalsIgnoreCase(strings[24]))) {
         return super.getBody();
      }
      else {
         return this.extractBody(this);
      }
   }

   /**
    * Follows only the first part at each level and recurses while that part's type is one of the
    * same three values; with no parts, it falls back to super.getBody() of this object.
    */
   private String extractBody(MimeMessage message)
      throws MimeException {
      int flag = EmailAddress.flag;
      String bodyString = null;
      Enumeration e = message.getParts();
      if (!e.hasMoreElements()) {
         bodyString = super.getBody();
      }
      // only the first part is looked at
      if (e.hasMoreElements()) {
         MimeMessage part = (MimeMessage) e.nextElement();
         String mType = part.getContentType();
         if (mType == null) {
            bodyString = part.getBody();
            if (flag == 0)
               return bodyString;
         }
         // With EmailAddress.flag at zero, both branches return, so the final getBody below is
         // reached only for a first part of some other type.
         if (mType.equalsIgnoreCase(strings[23]) || mType.equalsIgnoreCase(strings[25]) || mType.equalsIgnoreCase(strings[24])) {
            bodyString = this.extractBody(part);
            if (flag == 0)
               return bodyString;
         }
         bodyString = part.getBody();
      }
      return bodyString;
   }

   private String buildMessageId() {
      // The current time in milliseconds, placed between prefix strings[27] and suffix
      // strings[26].
      return strings[27] + System.currentTimeMillis() + strings[26];
   }

   private String buildDateHeader() {
      // The shared formatter's positive prefix is reset before each use, so positive offsets get
      // no prefix from it.
      offsetFormat.setPositivePrefix("");
      Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
      // The zone offset in milliseconds divided by 36000 gives hours times 100: a +2 hour offset
      // of 7,200,000 ms becomes 200 before offsetFormat formats it.
      String offset = offsetFormat.format(timeZone.getOffset(calendar.get(Calendar.ERA), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.MILLISECOND)) / 36000);
      // The date uses datePattern with English names, and the formatted offset follows after one
      // space.
      return new SimpleDateFormat(datePattern, Locale.ENGLISH).format(new Date()) + " " + offset;
   }

   /**
    *   Sets the priority of this message.  Priorities 1, 3 and 5 are
    *   supported; other values are ignored.
    */
   public void setPriority(int lPriority)
      throws MimeException {
      int flag = EmailAddress.flag;
      // With EmailAddress.flag at zero: 1 sets strings[5] to 1 and strings[7] to strings[8], 5
      // sets 5 and strings[9], 3 falls past the switch to set 3 and strings[6], and any other
      // value changes nothing.
      switch (lPriority) {
         case 1:
            this.addReplaceHeader(strings[5], EMPTY_STRING + lPriority);
            this.addReplaceHeader(strings[7], strings[8]);
            if (flag != 0)
               break;
            return;
         case 3:
            break;
         case 5:
            this.addReplaceHeader(strings[5], EMPTY_STRING + lPriority);
            this.addReplaceHeader(strings[7], strings[9]);
            return;
         default:
            return;
      }
      this.addReplaceHeader(strings[5], EMPTY_STRING + lPriority);
      this.addReplaceHeader(strings[7], strings[6]);
      if (flag == 0)
         return;
      this.addReplaceHeader(strings[5], EMPTY_STRING);
      this.addReplaceHeader(strings[7], strings[9]);
   }

   /**
    *   Returns the priority of this message; normal priority is 3, which
    *   is also returned when no priority can be read.
    */
   public int getPriority()
      throws MimeException {
      int flag = EmailAddress.flag;
      int lPriority = 0;
      // strings[5] is read first; only when it is absent does the strings[7] value decide, mapping
      // strings[8] to 1, strings[6] to 3, strings[9] to 5, and anything else or no header to 3.
      MimeHeader hPriority = this.getHeader(strings[5]);
      StringTokenizer tok = null;
      String strPriority = null;
      if (hPriority == null) {
         MimeHeader xmailer = this.getHeader(strings[7]);
         if (xmailer != null) {
            strPriority = xmailer.getValue();
            if (strPriority.equalsIgnoreCase(strings[8]))
               lPriority = 1;
            else if (strPriority.equalsIgnoreCase(strings[6]))
               lPriority = 3;
            else if (strPriority.equalsIgnoreCase(strings[9]))
               lPriority = 5;
            else {
               lPriority = 3;
            }
         }
         else {
            lPriority = 3;
         }
         if (flag == 0)
            return lPriority;
      }
      try {
         // Only the first whitespace-separated token is parsed, so a value like "2 extra" gives 2.
         // Values other than 1, 3 and 5 are returned unchanged, and any failure, including an
         // empty value, gives 3.
         tok = new StringTokenizer(hPriority.getValue());
         lPriority = Integer.parseInt(tok.nextToken());
      }
      catch (Exception e) {
         lPriority = 3;
      }
      return lPriority;
   }

   static {
      // 0x27 gives 39 slots, indices 0 to 38, and the methods above use all of them; datePattern,
      // each table entry and the offsetFormat pattern all come from
      // charsToString(stringToChars(...)).
      String[] table = new String[0x27];
      datePattern = charsToString(
         stringToChars(""));
      table[0] = charsToString(
         stringToChars(""));
      table[1] = charsToString(
         stringToChars(""));
      table[2] = charsToString(
         stringToChars(""));
      table[3] = charsToString(
         stringToChars(""));
      table[4] = charsToString(
         stringToChars(""));
      table[5] = charsToString(
         stringToChars(""));
      table[6] = charsToString(
         stringToChars(""));
      table[7] = charsToString(
         stringToChars(""));
      table[8] = charsToString(
         stringToChars(""));
      table[9] = charsToString(
         stringToChars(""));
      table[10] = charsToString(
         stringToChars(""));
      table[11] = charsToString(
         stringToChars(""));
      table[12] = charsToString(
         stringToChars(""));
      table[13] = charsToString(
         stringToChars(""));
      table[14] = charsToString(
         stringToChars(""));
      table[15] = charsToString(
         stringToChars(""));
      table[16] = charsToString(
         stringToChars(""));
      table[17] = charsToString(
         stringToChars(""));
      table[18] = charsToString(
         stringToChars(""));
      table[19] = charsToString(
         stringToChars(""));
      table[20] = charsToString(
         stringToChars(""));
      table[21] = charsToString(
         stringToChars(""));
      table[22] = charsToString(
         stringToChars(""));
      table[23] = charsToString(
         stringToChars(""));
      table[24] = charsToString(
         stringToChars(""));
      table[25] = charsToString(
         stringToChars(""));
      table[26] = charsToString(
         stringToChars(""));
      table[27] = charsToString(
         stringToChars(""));
      table[28] = charsToString(
         stringToChars(""));
      table[29] = charsToString(
         stringToChars(""));
      table[30] = charsToString(
         stringToChars(""));
      table[31] = charsToString(
         stringToChars(""));
      table[32] = charsToString(
         stringToChars(""));
      table[33] = charsToString(
         stringToChars(""));
      table[34] = charsToString(
         stringToChars(""));
      table[35] = charsToString(
         stringToChars(""));
      table[36] = charsToString(
         stringToChars(""));
      table[37] = charsToString(
         stringToChars(""));
      table[38] = charsToString(
         stringToChars(""));
      // All static finals are assigned here before any instance exists, which buildDateHeader
      // relies on for offsetFormat and timeZone.
      strings = table;
      offsetFormat = new DecimalFormat(charsToString(stringToChars("")));
      // Captured once, so later changes to the JVM default zone do not affect buildDateHeader.
      timeZone = TimeZone.getDefault();
   }

   /**
    * Only one-character input is changed, by XOR with 0x48; combined with the 0x53 that
    * charsToString applies at index 0, a single char ends up XORed with 0x1B.
    */
   private static char[] stringToChars(String sourceString) {
      char[] chars = sourceString.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x48;
      }
      return chars;
   }

   /**
    * XORs each char in place with a constant chosen by its index modulo 5 (0x53, 0x5D, 0x1D, 0x45,
    * 0x48), so index 7 uses 0x1D, and then interns the result.
    */
   private static String charsToString(char[] characters) {
      char characterAtIndex;
      char[] charArray = characters;
      for (int index = 0, length = charArray.length; index < length; index++) {
         characterAtIndex = charArray[index];
         switch (index % 5) {
            case 0:
               characterAtIndex = (char) (0x53 ^ characterAtIndex);
               break;
            case 1:
               characterAtIndex = (char) (0x5D ^ characterAtIndex);
               break;
            case 2:
               characterAtIndex = (char) (0x1D ^ characterAtIndex);
               break;
            case 3:
               characterAtIndex = (char) (0x45 ^ characterAtIndex);
               break;
            default:
               characterAtIndex = (char) (0x48 ^ characterAtIndex);
               break;
         }
         charArray[index] = characterAtIndex;
      }

      return new String(charArray).intern();
   }
}
