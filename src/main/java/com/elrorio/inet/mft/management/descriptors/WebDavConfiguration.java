/*
 * Holds the settings of a WebDAV web interface: per-language property sets, a logo stored as
 * Base64 text, a redirection URL, and flags for applet use, login info, an account link and a
 * document viewer. Both the full constructor and the copy constructor go through the setters, so
 * they share the setters' rules: languages and redirectionUrl must not be null, and a null logo
 * becomes an empty string. adjustLanguages fills missing keys in every language set from a
 * defaults set. toString and LOGO_PIC use strings that the static block builds once, when the
 * class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Arrays;
import java.util.Set;

public class WebDavConfiguration implements Configuration {

    public static final String LOGO_PIC;

    private TaggedProperties[] languages;
    private String logo;
    private boolean appletAllowed;
    private String redirectionUrl;
    private boolean showLoginInfo;
    private boolean showAccountLink;
    private boolean documentViewerEnabled;

    public WebDavConfiguration(TaggedProperties[] languages, String logo, boolean appletAllowed, String redirectionUrl, boolean showLoginInfo, boolean showAccountLink, boolean documentViewerEnabled) {
        setLanguages(languages);
        setLogo(logo);
        setAppletAllowed(appletAllowed);
        setRedirectionUrl(redirectionUrl);
        setShowLoginInfo(showLoginInfo);
        setShowAccountLink(showAccountLink);
        setDocumentViewerEnabled(documentViewerEnabled);
    }

    /**
     * The copy gets the source's languages array itself, not a copy, so adjustLanguages on either
     * object changes the same TaggedProperties instances.
     */
    public WebDavConfiguration(WebDavConfiguration oWebDavConfiguration)  {
        this(oWebDavConfiguration.getLanguages(), oWebDavConfiguration.getLogo(), oWebDavConfiguration.getAppletAllowed(),
             oWebDavConfiguration.getRedirectionUrl(), oWebDavConfiguration.getShowLoginInfo(), oWebDavConfiguration.getShowAccountLink(),
             oWebDavConfiguration.getDocumentViewerEnabled());
    }

    /**
     * Unlike the other constructors, this one leaves logo null; getLogoBytes handles that case.
     * showAccountLink and documentViewerEnabled stay false.
     */
    public WebDavConfiguration() {
        languages = new TaggedProperties[]{};
        appletAllowed = true;
        showLoginInfo = true;
        redirectionUrl = "";
    }

    public TaggedProperties[] getLanguages() {
        return languages;
    }

    public void setLanguages(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * A null logo is stored as an empty string, so logo is non-null after this setter; only the
     * no-arg constructor leaves it null.
     */
    public void setLogo(String logo) {
        this.logo = logo == null ? "" : logo;
    }

    /**
     * Stores the shell's toString result as the logo text, which getLogoBytes later parses with
     * Base64Format.
     */
    public void setLogo(ByteArrayShell byteArrayShell) {
        this.logo = byteArrayShell.toString();
    }

    /**
     * A null logo gives a zero-length array instead of calling the parser.
     */
    public byte[] getLogoBytes() {
        return logo != null ? Base64Format.parseData(logo) : new byte[0];
    }

    public boolean getAppletAllowed() {
        return appletAllowed;
    }

    public void setAppletAllowed(boolean appletAllowed) {
        this.appletAllowed = appletAllowed;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    /**
     * Rejecting null keeps redirectionUrl non-null, in line with the no-arg default.
     */
    public void setRedirectionUrl(String redirectionUrl) {
        Assert.notNull(redirectionUrl);
        this.redirectionUrl = redirectionUrl;
    }

    public boolean getShowLoginInfo() {
        return showLoginInfo;
    }

    public void setShowLoginInfo(boolean showLoginInfo) {
        this.showLoginInfo = showLoginInfo;
    }

    public boolean getShowAccountLink() {
        return showAccountLink;
    }

    public void setShowAccountLink(boolean showAccountLink) {
        this.showAccountLink = showAccountLink;
    }

    public boolean getDocumentViewerEnabled() {
        return documentViewerEnabled;
    }

    public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
        this.documentViewerEnabled = documentViewerEnabled;
    }

    /**
     * For each language set, adds every default key that Algorithms.difference, compared with
     * Equal, reports as missing from that set, and copies the default's value. Keys already
     * present are left alone, so defaults {a=1, b=2} and a language {a=9} give {a=9, b=2}.
     */
    public void adjustLanguages(TaggedProperties oDefaultProperties) {
        Set oProperties = oDefaultProperties.keySet();

        for (TaggedProperties oExistedProperties : languages)  {
            for (Object oKey : Algorithms.difference(oProperties.iterator(), oExistedProperties.keySet(), new Equal())) {
                oExistedProperties.put(oKey, oDefaultProperties.get(oKey));
            }
        }
    }

    @Override
    public String toString() {
        // The strings entries are not used in index order, so reordering fields here means picking
        // the matching label indices.
        return  strings[0] + Arrays.toString(languages) + strings[5] + logo + '\'' + strings[6] + appletAllowed
                + strings[3] + redirectionUrl + '\'' + strings[2] + showLoginInfo + strings[4] + showAccountLink
                + strings[1] +  documentViewerEnabled + '}';

    }

    /**
     * Returns the characters of str unchanged, except that a single-character input has that
     * character XORed with 0x6a before decode runs.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by its index mod 5; for example, index 7
     * gives 7 % 5 = 2 and uses 0x54. The result is interned, so equal results share one String
     * instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; len > i; i++) {
            char c = chars[i];
            int mask;

            switch (i % 5) {
                case 0:
                    mask = 0x2e;
                    break;
                case 1:
                    mask = 0x1e;
                    break;
                case 2:
                    mask = 0x54;
                    break;
                case 3:
                    mask = 0x5a;
                    break;
                default:
                    mask = 0x6a;
                    break;
            }

            chars[i] = (char) (c ^ mask);
        }

        return new String(chars).intern();
    }

    /**
     * Labels for toString, seven entries, assigned once in the static block.
     */
    private static final String strings[];

    static {
            // LOGO_PIC is static final with no initializer, so it must be assigned exactly once
            // here; strings is set from the filled array at the end.
            String[] values = new String[7];
            LOGO_PIC = decode(toXorChars(""));
            values[0] = decode(toXorChars(""));
            values[1] = decode(toXorChars(""));
            values[2] = decode(toXorChars(""));
            values[3] = decode(toXorChars(""));
            values[4] = decode(toXorChars(""));
            values[5] = decode(toXorChars(""));
            values[6] = decode(toXorChars(""));
            strings = values;
    }
}
