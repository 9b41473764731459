/*
 * Builds an AdHocTransferDetails from form parameters plus the server name, port and secure flag
 * of the underlying request. Recipients arrive as one delimited parameter that splitParameter
 * breaks up, and the random-password choice comes from comparing a parameter against a decoded
 * constant. getParametersString calls buildDetails, so each call reads all parameters again and
 * repeats the shared flag toggle. The string table is decoded in its field initializer during
 * class initialization.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

/**
 * An event representing new Ad Hoc File Transfer set up.
 */
public class AdHocTransferFormPage extends AdHocTransferMessage<ObjectActionVisitor> {
    private static final int defaultExpireDays = 5;
    private static final String emptyString = "";
    /**
     * Positions are fixed by use: 0 prefix, 1 random-password value, 2 delete flag, 3 max
     * downloads, 4 message, 5 sender, 6 recipients, 7 files, 8 password, 9 random-password choice,
     * 10 subject, 11 expiry days, 12 name.
     */
    private static final String[] strings = new String[] {
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars("")),
        decrypt(toKeyChars(""))
    };

    public AdHocTransferFormPage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public AdHocTransferDetails buildDetails() {
        // The shared flag is sampled before any parameter is read, and the toggle at the end acts
        // on this snapshot.
        boolean eventFlag = AdHocRequestPage.eventFlag;
        AdHocTransferDetails details = new AdHocTransferDetails();
        details.setFiles(requestContext.getParameters(strings[7], null));
        details.setSender(requestContext.getParameter(strings[5]));
        // Absent recipients give null; a present value is split on emptyString by splitParameter.
        details.setRecipients(splitParameter(strings[6], emptyString, null));
        details.setSubject(requestContext.getParameter(strings[10]));
        details.setMessage(requestContext.getParameter(strings[4], emptyString));
        // Falls back to five days when the context uses the default.
        details.setExpireAfterDays(requestContext.getParameterInt(strings[11], defaultExpireDays));
        details.setServerName(requestContext.getRequest().getServerName());
        details.setServerPort(requestContext.getRequest().getServerPort());
        details.setSecure(requestContext.getRequest().isSecure());
        // -1 is stored when the context falls back to the default.
        details.setMaxDownloads(requestContext.getParameterInt(strings[3], -1));
        details.setDeleteAfterMaxDownloads(requestContext.getParameterBoolean(strings[2]));
        details.setPassword(requestContext.getParameter(strings[8], ""));
        // equals is called on the constant, so an absent (null) parameter gives false instead of a
        // NullPointerException.
        details.setGenerateRandomPassword(strings[1].equals(requestContext.getParameter(strings[9])));
        // flips the shared event flag
        if (eventFlag) {
            // The toggle happens on every buildDetails call, including those made only to build
            // the parameter string.
            AbstractEvent.flag = !AbstractEvent.flag;
        }

        return details;
    }

    @Override
    public String getName() {
        return strings[12];
    }

    @Override
    public String getParametersString() {
        // Rebuilds the details, so producing this text rereads the request and may invert
        // AbstractEvent.flag; the details are rendered through their toString.
        return strings[0] + buildDetails();
    }

    @Override
    protected void dispatch(ObjectActionVisitor objectActionVisitor) {
        objectActionVisitor.accept(this);
    }

    @Override
    protected void setModel(AdviceValidator adviceValidator) {
        adviceValidator.validateTransferDetails(this);
    }

    private String[] splitParameter(String parameterName, String delimiter, String[] defaultValue) {
        String parameter = requestContext.getParameter(parameterName);
        // A missing parameter returns defaultValue (null from buildDetails) and never reaches
        // StringTools.split.
        return parameter != null ? StringTools.split(parameter, delimiter, false) : defaultValue;
    }

    private static char[] toKeyChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            // A one-character input is XORed with 123 and then with key[0] = 3.
            data[0] ^= 123;
        }
        return data;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // Character i uses key[i % 5]; index 5 wraps back to key[0] = 3.
            data[i] ^= (int) new int[] { 3, 106, 33, 80, 123 }[i % 5];
        }
        return new String(data).intern();
    }
}
