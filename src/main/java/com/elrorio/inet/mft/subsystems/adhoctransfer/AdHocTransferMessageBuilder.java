/*
 * Builds the plain-text notification body for an ad hoc transfer advice. It adds an optional
 * header from the properties with the caller's message filled in, then the password block unless
 * the advice sends it separately, then the advice's own message, then one detail block per
 * transfer object. Labels, the line end and the date pattern come from static strings built at
 * class load. The finished text goes through the newline replacer.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.subsystems.TextReplacements;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.util.Assert;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.StringTools;

import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

public class AdHocTransferMessageBuilder {

    private static final  String  lineEnd;
    private static final  String  dateFormatPattern;
    private static final  String  passwordLabel;
    /**
     * Indexes used: 0 body label, 1 expiry label, 2 link label, 3 size label, 4 name label, 5
     * header property key, 6 password property key, 7 default password template.
     */
    private static final  String[] strings;

    private final Properties properties;
    private final URI baseUri;
    /**
     * SimpleDateFormat is not synchronized, so concurrent buildMessage calls on one builder share
     * this formatter.
     */
    private final DateFormat dateFormat;

    static {
        // The constructor formats with dateFormatPattern, so this block must run before any
        // instance exists, as class initialization ensures.
        String[] ss = new String[8];
        lineEnd = decodeString(decodeChars(""));
        dateFormatPattern = decodeString(decodeChars(""));
        passwordLabel = decodeString(decodeChars(""));
        ss[0] = decodeString(decodeChars(""));
        ss[1] = decodeString(decodeChars(""));
        ss[2] = decodeString(decodeChars(""));
        ss[3] = decodeString(decodeChars(""));
        ss[4] = decodeString(decodeChars(""));
        ss[5] = decodeString(decodeChars(""));
        ss[6] = decodeString(decodeChars(""));
        ss[7] = decodeString(decodeChars(""));
        strings = ss;
    }

    public AdHocTransferMessageBuilder(Properties properties, URI baseUri) {
        Assert.notNull(properties);
        this.properties = properties;

        Assert.notNull(baseUri);
        this.baseUri = baseUri;

        dateFormat = new SimpleDateFormat(dateFormatPattern);
    }

    /**
     * Password text appears only if the advice does not send it separately and password is
     * non-null and non-empty.
     */
    public String buildMessage(AdHocTransferAdvice advice, String message, char[] password) {
        StringBuilder builder = new StringBuilder();
        appendHeader(builder, message);
        if (!advice.isSendPasswordSeparately()) {
            appendPassword(builder, password);
        }
        appendBody(builder, advice.getMessage());
        for (AdHocTransferObject object : advice) {
            appendFileDetails(builder, object);
        }

        return TextReplacements.newlineReplacer().evaluate(builder.toString());
    }

    private void appendHeader(StringBuilder stringBuilder, String m) {
        // The header is written only when the property under strings[5] is a valid string, and
        // then ends with a blank line.
        String s = properties.getProperty(strings[5]);
        if (StringTools.isValidString(s)) {
            stringBuilder.append(
                    TextReplacements.replaceTokenGWithNewline(m).evaluate(s)).append(lineEnd);
            stringBuilder.append(lineEnd);
        }
    }

    private void appendPassword(StringBuilder builder, char[] password) {
        if (password != null && password.length != 0) {
            // When the strings[6] property is absent, the template is made by formatting
            // passwordLabel into strings[7].
            String format = String.format(strings[7], passwordLabel);
            String value = properties.getProperty(strings[6], format);
            builder.append(TextReplacements.replaceTokenEWithNewline(password).evaluate(value)).append(lineEnd);
            builder.append(lineEnd);
        }
    }

    private void appendBody(StringBuilder builder, String message) {
        if (StringTools.isValidString(message)) {
            builder.append(strings[0]).append(lineEnd).append(lineEnd);
            builder.append(message).append(lineEnd);
            builder.append(lineEnd);
        }
    }

    private void appendFileDetails(StringBuilder builder, AdHocTransferObject object) {
        // Each object yields four lines and a blank: last path segment, formatted size, expiration
        // date and the entry point URI resolved against baseUri.
        builder.append(strings[4]).append(VirtualPathTools.getName(object.getPath())).append(lineEnd);
        builder.append(strings[3]).append(ByteFormat.format(object.getSize())).append(lineEnd);
        builder.append(strings[1]).append(dateFormat.format(object.getTransferLimits().getExpirationDate())).append(lineEnd);
        builder.append(strings[2]).append(object.getEntryPoint(baseUri).toASCIIString()).append(lineEnd);
        builder.append(lineEnd);
    }

    /**
     * Only single-character input is pre-XORed; longer arrays pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 42);
        return chars;
    }
 
    /**
     * Each character is XORed in place with a key picked by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        char key;
        for (int i = 0, n = chars.length; i < n; i++) {

            // For example, index 7 gives 7 % 5 = 2 and takes the case 2 key, while index 5 wraps
            // back to case 0.
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 42;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
