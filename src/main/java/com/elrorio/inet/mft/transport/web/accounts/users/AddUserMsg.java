/*
 * Exposes the fields of a user-creation request as typed getters. These cover identity and contact
 * strings, a group list, an optional expiry date, account flags, a root path, byte quotas with
 * reset periods and per-session transfer limits. Each getter reads the request afresh through
 * RequestContext, using a parameter name from a static table and a default for absent values.
 * Several values come in pairs, with a boolean switch governing a companion value. Only getGroups
 * and getExpirationDate apply their switch themselves; the quota and limit getters return their
 * numbers regardless.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddUserMsg extends BaseUserMsg<Validator<? extends AddUserMsg>> {

    /**
     * Fallback pattern used by getDateFormatPattern when the request supplies none.
     */
    static private final String DATE_FORMAT_PATTERN;
    static private final String[] strings;

    static {
        // Built in a local array with all 36 slots filled, and only then assigned to strings;
        // DATE_FORMAT_PATTERN goes through the same prepare and decode steps first.
        String[] table = new String[36];
        DATE_FORMAT_PATTERN = decode(prepare(""));
        table[0] = decode(prepare(""));
        table[1] = decode(prepare(""));
        table[2] = decode(prepare(""));
        table[3] = decode(prepare(""));
        table[4] = decode(prepare(""));
        table[5] = decode(prepare(""));
        table[6] = decode(prepare(""));
        table[7] = decode(prepare(""));
        table[8] = decode(prepare(""));
        table[9] = decode(prepare(""));
        table[10] = decode(prepare(""));
        table[11] = decode(prepare(""));
        table[12] = decode(prepare(""));
        table[13] = decode(prepare(""));
        table[14] = decode(prepare(""));
        table[15] = decode(prepare(""));
        table[16] = decode(prepare(""));
        table[17] = decode(prepare(""));
        table[18] = decode(prepare(""));
        table[19] = decode(prepare(""));
        table[20] = decode(prepare(""));
        table[21] = decode(prepare(""));
        table[22] = decode(prepare(""));
        table[23] = decode(prepare(""));
        table[24] = decode(prepare(""));
        table[25] = decode(prepare(""));
        table[26] = decode(prepare(""));
        table[27] = decode(prepare(""));
        table[28] = decode(prepare(""));
        table[29] = decode(prepare(""));
        table[30] = decode(prepare(""));
        table[31] = decode(prepare(""));
        table[32] = decode(prepare(""));
        table[33] = decode(prepare(""));
        table[34] = decode(prepare(""));
        table[35] = decode(prepare(""));
        strings = table;
    }

    public AddUserMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return strings[28];
    }

    /**
     * Returns null, not an empty string, when no template is given. The contact getters below also
     * default to null, while login, username, password and root path default to empty.
     */
    public String getTemplateId() {
        return requestContext.getParameter(strings[9], null);
    }

    public boolean isTemplateUpdate() {
        return requestContext.getParameterBoolean(strings[4]);
    }

    public String getLogin() {
        return requestContext.getParameter(strings[2], "");
    }

    public String getUsername() {
        return requestContext.getParameter(strings[17], "");
    }

    /**
     * Gives a new char array on every call; a missing password yields a zero-length array.
     */
    public char[] getPassword() {
        return requestContext.getParameter(strings[0], "").toCharArray();
    }

    public String getEmailAddress() {
        return requestContext.getParameter(strings[3], null);
    }

    public String getCompany() {
        return requestContext.getParameter(strings[19], null);
    }

    public String getPhoneCode() {
        return requestContext.getParameter(strings[16], null);
    }

    public String getPhoneNumber() {
        return requestContext.getParameter(strings[32], null);
    }

    public String getPhoneExtension() {
        return requestContext.getParameter(strings[27], null);
    }

    /**
     * When the switch parameter is off, an empty array is returned without reading the group list.
     * When the switch is on but the list is absent, the empty default is returned as well.
     */
    public String[] getGroups() {
        if (!requestContext.getParameterBoolean(strings[11])) {
            return new String[0];
        }

        return requestContext.getParameters(strings[12], new String[0]);
    }

    /**
     * Uses the one-argument getParameter, so no default is supplied here.
     */
    public String getLoginRedirection() {
        return requestContext.getParameter(strings[21]);
    }

    /**
     * Reads the same switch that getExpirationDate checks before parsing.
     */
    public boolean isExpiresOnDate() {
        return requestContext.getParameterBoolean(strings[7]);
    }

    /**
     * A request may carry its own pattern; otherwise DATE_FORMAT_PATTERN applies.
     */
    public String getDateFormatPattern() {
        return requestContext.getParameter(strings[30], DATE_FORMAT_PATTERN);
    }

    /**
     * Returns null when the expiry switch is off. Otherwise it parses the date field, which is
     * empty if absent, with a new SimpleDateFormat on each call. Text that does not match the
     * pattern raises ParseException, which is rethrown as an unchecked IllegalArgumentException.
     */
    public Date getExpirationDate() {
        if (!requestContext.getParameterBoolean(strings[7])) {
            return null;
        }

        final String dateString = requestContext.getParameter(strings[6], "");
        final String pattern = getDateFormatPattern();

        try {
            return new SimpleDateFormat(pattern).parse(dateString);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isEnabled() {
        return requestContext.getParameterBoolean(strings[31]);
    }

    public boolean isSecured() {
        return requestContext.getParameterBoolean(strings[35]);
    }

    public boolean isAllowedPasswordChange() {
        return requestContext.getParameterBoolean(strings[25]);
    }

    public boolean isEnabledEmailFileTransfer() {
        return requestContext.getParameterBoolean(strings[26]);
    }

    public boolean isUsePhoneAuthentication() {
        return requestContext.getParameterBoolean(strings[18]);
    }

    public String getRootPath() {
        return requestContext.getParameter(strings[13], "");
    }

    //uploads quota
    public boolean isUploadsQuotaEnabled() {
        return requestContext.getParameterBoolean(strings[10]);
    }

    /**
     * Byte counts and reset periods default to -1 when absent, and none of these getters checks
     * its enable switch, so the caller pairs them with it.
     */
    public long getMaxUploadsBytes() {
        return requestContext.getParameterLong(strings[29], -1L);
    }

    public long getUploadsResetPeriod() {
        return requestContext.getParameterLong(strings[33], -1L);
    }

    //downloads quota
    public boolean isDownloadsQuotaEnabled() {
        return requestContext.getParameterBoolean(strings[24]);
    }

    public long getMaxDownloadsBytes() {
        return requestContext.getParameterLong(strings[1], -1L);
    }

    public long getDownloadsResetPeriod() {
        return requestContext.getParameterLong(strings[23], -1L);
    }

    //transfers quota
    public boolean isTransfersQuotaEnabled() {
        return requestContext.getParameterBoolean(strings[15]);
    }

    public long getMaxTransfersBytes() {
        return requestContext.getParameterLong(strings[34], -1L);
    }

    public long getTransfersResetPeriod() {
        return requestContext.getParameterLong(strings[8], -1L);
    }

    //uploads per session
    public boolean isMaxUploadsPerSessionEnabled() {
        return requestContext.getParameterBoolean(strings[22]);
    }

    /**
     * Per-session limits are ints with -1 as the absent default; they are also read without
     * checking their switch.
     */
    public int getMaxUploadsPerSession() {
        return requestContext.getParameterInt(strings[5], -1);
    }

    //downloads per session
    public boolean isMaxDownloadsPerSessionEnabled() {
        return requestContext.getParameterBoolean(strings[14]);
    }

    public int getMaxDownloadsPerSession() {
        return requestContext.getParameterInt(strings[20], -1);
    }

    /**
     * Throws ClassCastException if the handler does not implement Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    @Override
    protected void validate(Validator<? extends AddUserMsg> validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * Only single-character input is altered, by XOR with 0x47.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodes an entry of the string table with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        // The key follows position modulo 5; for example, position 6 gives 6 % 5 = 1 and key 97.
        // The input array is overwritten, then wrapped and interned.
        for (int i = 0; (length = length) > i; i++) {
            char[] current = buffer;
            int index = i;
            char c = current[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 71;
                    break;
            }
            current[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * Extends EventHandler, so an implementation can be passed straight to accept.
     */
    public interface Handler extends EventHandler {

        void handle(AddUserMsg event);
    }
}
