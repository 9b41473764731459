/*
 * Builds an AdHocTransferDetails from request parameters and server data, like the form page, but
 * reads recipients as a multi-valued parameter, falls back to a decoded default sender, leaves the
 * subject unset and takes the random-password choice as a boolean parameter. getParametersString
 * calls buildDetails, so every call rereads the request and repeats the shared flag update. The
 * table and defaultSender are decoded in the static initializer.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.AbstractEvent;

/**
 * An event representing new Ad Hoc File Transfer set up.
 */
public class AdHocTransferPage extends AdHocTransferMessage<AdviceActionVisitor> {
    private static final int defaultExpireDays = 5;
    /**
     * Used when the sender parameter is absent; decoded after the string table in the static
     * block.
     */
    private static final String defaultSender;

    private static final String[] strings;

    public AdHocTransferPage(RequestContext context, ResponseContext responseContext) {
        super(context, responseContext);
    }

    public AdHocTransferDetails buildDetails() {
        // The snapshot taken here is what gets inverted at the end, not the value current at that
        // point.
        boolean eventFlag = AdHocRequestPage.eventFlag;
        AdHocTransferDetails details = new AdHocTransferDetails();
        details.setFiles(requestContext.getParameters(strings[10], null));
        // The decoded defaultSender is used when the parameter is missing.
        details.setSender(requestContext.getParameter(strings[6], defaultSender));
        // Recipients are a multi-valued parameter here, null when absent.
        details.setRecipients(requestContext.getParameters(strings[7], null));
        details.setMessage(requestContext.getParameter(strings[8], ""));
        details.setExpireAfterDays(requestContext.getParameterInt(strings[5], defaultExpireDays));
        details.setServerName(requestContext.getRequest().getServerName());
        details.setServerPort(requestContext.getRequest().getServerPort());
        details.setSecure(requestContext.getRequest().isSecure());
        // -1 is stored when the context falls back to the default.
        details.setMaxDownloads(requestContext.getParameterInt(strings[9], -1));
        details.setDeleteAfterMaxDownloads(requestContext.getParameterBoolean(strings[4]));
        details.setPassword(requestContext.getParameter(strings[2], ""));
        // The choice is read directly as a boolean, unlike the form page's comparison against a
        // constant.
        details.setGenerateRandomPassword(requestContext.getParameterBoolean(strings[3]));
        // flips the shared event flag
        if (AbstractEvent.flag) {
            // Writes the inverse of the snapshot, so a concurrent change made since the snapshot
            // is overwritten.
            AdHocRequestPage.eventFlag = !eventFlag;
        }
        return details;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Rebuilds the details and repeats the shared flag update each time the string is
        // produced.
        return strings[1] + buildDetails();
    }

    @Override
    protected void dispatch(AdviceActionVisitor adviceActionVisitor) {
        adviceActionVisitor.accept(this);
    }

    @Override
    protected void setModel(AdviceValidator adviceValidator) {
        adviceValidator.validateEmailTransfer(this);
    }

    private static char[] toKeyChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) {
            // Only single-character inputs get this extra XOR with 3.
            data[0] ^= 3;
        }
        return data;
    }

    // XOR-decodes the characters with a five-value key
    private static String decrypt(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            // The key cycles every five characters and the array is decoded in place.
            data[i] ^= (int) new int[] { 60, 44, 52, 36, 3 }[i % 5];
        }
        return new String(data).intern();
    }

    static {
        // Positions: 0 name, 1 prefix, 2 password, 3 random password, 4 delete flag, 5 expiry
        // days, 6 sender, 7 recipients, 8 message, 9 max downloads, 10 files.
        strings = new String[] {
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

        defaultSender = decrypt(toKeyChars(""));
    }
}
