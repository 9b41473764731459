/*
 * Stand-in (stubs/phonefactor): the outcome of a PhoneFactor authentication, as the stand-in PFAuth
 * reports it.
 */
package net.phonefactor.pfsdk;

public class PFAuthResult {

    public static final int CALL_STATUS_NO_CALL = 0;

    private final boolean authenticated;
    private final int callStatus;
    private final String callStatusString;
    private final String messageError;

    public PFAuthResult(boolean authenticated, int callStatus, String callStatusString, String messageError) {
        this.authenticated = authenticated;
        this.callStatus = callStatus;
        this.callStatusString = callStatusString;
        this.messageError = messageError;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public String getCallStatusString() {
        return callStatusString;
    }

    public String getMessageError() {
        return messageError;
    }
}
