/*
 * Holds the HTTP web interface settings as a mutable bean: language property sets, a logo kept as
 * text, auto-logout, a redirection URL, display switches, a connection timeout and upload forms.
 * Three constructors fill it. One takes every value without checks, one copies another instance
 * through its getters, and the no-argument one sets defaults and empty arrays. Setters then change
 * single values, some behind Assert guards. adjustLanguages fills gaps in the language sets from a
 * defaults set, and toString joins all fields with labels decoded once in the static block.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.Equal;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.Arrays;
import java.util.Set;

public class HttpConfiguration implements Configuration {

	/**
	 * Default for connectionTimeout, set by the no-argument constructor; setConnectionTimeout
	 * later requires the same field to stay above zero.
	 */
	public static final int DEFAULT_TIMEOUT = 600000;
	/**
	 * Assigned in the static block by the same decoders that build the toString labels.
	 */
	public static final String LOGO_PIC;

	private TaggedProperties[] languages;
	private String logo;
	private AutoLogoutTimeout autoLogoutTimeout;
	private String redirectionUrl;
	private boolean showButtonsShortcuts;
	private boolean showTransferType;
	private boolean showAccountLink;
	private boolean showLoginInfo;
	private boolean showSearch;
	private boolean documentViewerEnabled;
	private boolean useFlashUploadComponent;
	private boolean emailFileTransferEnabled;
	private long connectionTimeout;
	private Form[] uploadForms;

	/**
	 * Stores each argument as given, without the null or range checks the setters apply, so null
	 * arrays or a non-positive timeout can enter here.
	 */
	public HttpConfiguration(
		TaggedProperties[] languages,
		String logo,
		AutoLogoutTimeout autoLogoutTimeout,
		long connectionTimeout,
		String redirectionUrl,
		boolean showButtonsShortcuts,
		boolean showTransferType,
		boolean showLoginInfo,
		boolean showAccountLink,
		boolean showSearch,
		boolean documentViewerEnabled,
		boolean useFlashUploadComponent,
		boolean emailFileTransferEnabled,
		Form[] uploadForms) {
		this.languages = languages;
		this.logo = logo;
		this.autoLogoutTimeout = autoLogoutTimeout;
		this.connectionTimeout = connectionTimeout;
		this.redirectionUrl = redirectionUrl;
		this.showButtonsShortcuts = showButtonsShortcuts;
		this.showTransferType = showTransferType;
		this.showLoginInfo = showLoginInfo;
		this.showAccountLink = showAccountLink;
		this.showSearch = showSearch;
		this.documentViewerEnabled = documentViewerEnabled;
		this.useFlashUploadComponent = useFlashUploadComponent;
		this.emailFileTransferEnabled = emailFileTransferEnabled;
		this.uploadForms = uploadForms;
	}

	/**
	 * Copies through the getters, so the new instance shares the languages and uploadForms arrays,
	 * and the objects inside them, with other; changing an element in one is seen by both.
	 */
	public HttpConfiguration(HttpConfiguration other) {
		this(other.getLanguages(), other.getLogo(), other.getAutoLogoutTimeout(), other.getConnectionTimeout(),
		     other.getRedirectionUrl(), other.getShowButtonsShortcuts(), other.getShowTransferType(),
		     other.getShowLoginInfo(), other.getShowAccountLink(), other.getShowSearch(),
		     other.getDocumentViewerEnabled(), other.getUseFlashUploadComponent(),
		     other.getEmailFileTransferEnabled(), other.getUploadForms());
	}

	/**
	 * Leaves logo, autoLogoutTimeout and redirectionUrl null; getLogoBytes handles the null logo,
	 * but getLogo and getRedirectionUrl return null until set.
	 */
	public HttpConfiguration() {
		languages = new TaggedProperties[0];
		connectionTimeout = DEFAULT_TIMEOUT;
		showButtonsShortcuts = true;
		showTransferType = true;
		showLoginInfo = true;
		showAccountLink = true;
		showSearch = true;
		documentViewerEnabled = false;
		useFlashUploadComponent = false;
		emailFileTransferEnabled = true;
		uploadForms = new Form[0];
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

	public void setLogo(String logo) {
		// Null is stored as an empty string, so getLogo returns non-null after this call until
		// another setter changes it.
		this.logo = logo != null ? logo : "";
	}

	public void setLogo(ByteArrayShell shell) {
		// Stores the shell's text form as the logo; a null shell throws NullPointerException here.
		logo = shell.toString();
	}

	public byte[] getLogoBytes() {
		// Decodes the stored text through Base64Format.parseData on each call; a null logo gives
		// an empty array instead of reaching the parser.
		return logo != null ? Base64Format.parseData(logo) : new byte[0];
	}

	public AutoLogoutTimeout getAutoLogoutTimeout() {
		return autoLogoutTimeout;
	}

	public void setAutoLogoutTimeout(AutoLogoutTimeout autoLogoutTimeout) {
		this.autoLogoutTimeout = autoLogoutTimeout;
	}

	public boolean getShowButtonsShortcuts() {
		return showButtonsShortcuts;
	}

	public void setShowButtonsShortcuts(boolean showButtonsShortcuts) {
		this.showButtonsShortcuts = showButtonsShortcuts;
	}

	public String getRedirectionUrl() {
		return redirectionUrl;
	}

	public void setRedirectionUrl(String redirectionUrl) {
		// Unlike the full constructor, this setter refuses null through Assert.notNull.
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

	public long getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(long connectionTimeout) {
		// Assert.greater against 0L keeps the timeout positive, so 1 is the smallest value
		// accepted; s[0] from the static table is passed along with it.
		Assert.greater(connectionTimeout, 0L, s[0]);
		this.connectionTimeout = connectionTimeout;
	}

	public boolean getShowTransferType() {
		return showTransferType;
	}

	public void setShowTransferType(boolean showTransferType) {
		this.showTransferType = showTransferType;
	}

	public boolean getDocumentViewerEnabled() {
		return documentViewerEnabled;
	}

	public void setDocumentViewerEnabled(boolean documentViewerEnabled) {
		this.documentViewerEnabled = documentViewerEnabled;
	}

	public boolean getUseFlashUploadComponent() {
		return useFlashUploadComponent;
	}

	public void setUseFlashUploadComponent(boolean useFlashUploadComponent) {
		this.useFlashUploadComponent = useFlashUploadComponent;
	}

	public boolean getEmailFileTransferEnabled() {
		return emailFileTransferEnabled;
	}

	public void setEmailFileTransferEnabled(boolean emailFileTransferEnabled) {
		this.emailFileTransferEnabled = emailFileTransferEnabled;
	}

	public Form[] getUploadForms() {
		return uploadForms;
	}

	public void setUploadForms(Form[] uploadForms) {
		// Has no null check, unlike setLanguages; a null array makes toString print null for the
		// forms.
		this.uploadForms = uploadForms;
	}

	public boolean getShowSearch() {
		return showSearch;
	}

	public void setShowSearch(boolean showSearch) {
		this.showSearch = showSearch;
	}

	// Adds to every language the keys of the defaults that it lacks.
	public void adjustLanguages(TaggedProperties defaults) {
		// Mutates each language object in place, so a copy made by the copy constructor sees the
		// added keys too. Keys already present keep their values; only keys returned by
		// Algorithms.difference for the defaults' keys against the language's keys are copied. An
		// empty languages array makes this a no-op, but defaults must be non-null because its
		// keySet is read first.
		Set keySet = defaults.keySet();
		for (TaggedProperties language : languages) {
			for (Object key : Algorithms.difference(keySet.iterator(), language.keySet(), new Equal())) {
				language.put(key, defaults.get(key));
			}
		}
	}

	@Override public String toString() {
		// Appends each field after a label from s, closes logo and redirectionUrl with an
		// apostrophe, and ends with a brace; arrays go through Arrays.toString, which prints null
		// for a null array.
		final StringBuilder sb = new StringBuilder();
		sb.append(s[8]).append(Arrays.toString(languages)).append(s[11]).append(logo).append('\'')
			.append(s[14]).append(autoLogoutTimeout).append(s[7]).append(redirectionUrl).append('\'')
			.append(s[9]).append(showButtonsShortcuts).append(s[5]).append(showTransferType).append(s[13]).append(
			showAccountLink)
			.append(s[1]).append(showLoginInfo).append(s[12]).append(showSearch).append(s[6])
			.append(documentViewerEnabled).append(s[3]).append(useFlashUploadComponent).append(s[2])
			.append(emailFileTransferEnabled).append(s[4]).append(connectionTimeout).append(s[10])
			.append(Arrays.toString(uploadForms)).append('}');
		return sb.toString();
	}

	private static String[] s;

	static {
		// Fills a local array first and assigns it to the field in one step, after all fifteen
		// entries exist.
		String[] s = new String[15];
		LOGO_PIC = decodeString(decodeChars(""));
		s[0] = decodeString(decodeChars(""));
		s[1] = decodeString(decodeChars(""));
		s[2] = decodeString(decodeChars(""));
		s[3] = decodeString(decodeChars(""));
		s[4] = decodeString(decodeChars(""));
		s[5] = decodeString(decodeChars(""));
		s[6] = decodeString(decodeChars(""));
		s[7] = decodeString(decodeChars(""));
		s[8] = decodeString(decodeChars(""));
		s[9] = decodeString(decodeChars(""));
		s[10] = decodeString(decodeChars(""));
		s[11] = decodeString(decodeChars(""));
		s[12] = decodeString(decodeChars(""));
		s[13] = decodeString(decodeChars(""));
		s[14] = decodeString(decodeChars(""));
		HttpConfiguration.s = s;
	}

	// Turns an encoded literal into chars, flipping a single char with the key.
	private static char[] decodeChars(String s) {
		// toCharArray returns a fresh array, so the in-place XOR in decodeString never alters the
		// literal; a one-char input gets this XOR with 74 before decodeString applies 27 at index
		// 0.
		char chars[] = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 74;
		return chars;
	}

	// XORs the chars with a repeating five-value key and interns the result.
	private static String decodeString(char chars[]) {
		// The key is picked by position: index i uses entry i % 5, so index 7 takes 92 and index 9
		// takes 74. The array passed in is changed in place.
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 27;
					break;

				case 1:
					chars[i] ^= 84;
					break;

				case 2:
					chars[i] ^= 92;
					break;

				case 3:
					chars[i] ^= 57;
					break;

				default:
					chars[i] ^= 74;
					break;
			}
		}

		// intern returns the pooled instance, so equal decoded texts share one String object.
		return (new String(chars)).intern();
	}
}
