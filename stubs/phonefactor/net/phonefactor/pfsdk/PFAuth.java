/*
 * Stand-in (stubs/phonefactor): the PhoneFactor SDK, a sign-in service that confirms a login by calling
 * the user's phone, is served by no registry. This stand-in places no call: it keeps the settings the
 * project hands it and answers every authentication as not confirmed, so phone authentication refuses.
 */
package net.phonefactor.pfsdk;

public class PFAuth {

    private String licenseDirectory;
    private String password;
    private boolean allowInternationalCalls;

    public void initialize(String licenseDirectory, String password) {
        this.licenseDirectory = licenseDirectory;
        this.password = password;
    }

    public void setAllowInternationalCalls(boolean allowInternationalCalls) {
        this.allowInternationalCalls = allowInternationalCalls;
    }

    public PFAuthResult authenticate(String username, String countryCode, String phoneNumber, String extension, String pin) {
        return new PFAuthResult(false, PFAuthResult.CALL_STATUS_NO_CALL, "no call placed", "the sign-in service is not available");
    }
}
