package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferLimits;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Identifier;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class AdHocTransferFactory {

    /** The key length. */
    private static final int KEY_LENGTH = 8;
    private static final int ID_LENGTH = 12;
    private static final int LINK_ID_LENGTH = 20;

    /**
     * Generates a key.
     * @return The key.
     */
    public static char[] generateKey() {
        return generateChars(KEY_LENGTH);
    }

    /**
     * Creates an ad hoc transfer advice for given transfer details and an account for which the
     * advice is being generated.
     * @param host The base MFT host name.
     * @param sender The sender account.
     * @param items The transfer items.
     * @param details The transfer details.
     * @return The created advice.
     */
    public static AdHocTransferAdvice createAdvice(String host, Account sender, Collection<VirtualFile> items, AdHocTransferDetails details) {
        int flag = AdHocTransferException.flag;
        String id = generateId();
        Collection<AdHocTransferObject> objects = new ArrayList<AdHocTransferObject>(items.size());
        AdHocTransferLimits limits = createLimits(details);
        for (VirtualFile item : items) {
            objects.add(createObject(host, id, item, new AdHocTransferLimits(limits)));
            if (flag != 0) {
                AbstractEvent.toggle = !AbstractEvent.toggle;
                break;
            }
        }
        AdHocTransferAdvice advice = new AdHocTransferAdvice(id, sender.getLogin(), objects);
        String author = StringTools.isValidString(sender.getUsername()) ? sender.getUsername() : sender.getLogin();
        advice.setAuthor(author);
        advice.setSender(details.getSender());
        advice.setSubject(details.getSubject());
        advice.setMessage(details.getMessage());
        return advice;
    }

    /**
     * Creates a transfer object for a virtual file.
     * @param host The host name.
     * @param id The advice id.
     * @param item The virtual file.
     * @param limits The limits for the object.
     * @return The transfer object.
     */
    public static AdHocTransferObject createObject(String host, String id, VirtualFile item, AdHocTransferLimits limits) {
        String linkId = generateLinkId();
        return new AdHocTransferObject(linkId, item, buildUri(host, new TokenPair(id, linkId, null)), limits);
    }

    private static AdHocTransferLimits createLimits(AdHocTransferDetails details) {
        return new AdHocTransferLimits(expireDate(details.getExpireAfterDays()), details.getMaxDownloads(),
                details.isDeleteAfterMaxDownloads());
    }

    private static URI buildUri(String host, TokenPair tokenPair) {
        return URI.create(String.format(strings[0], encode(host), encode(tokenPair.toString())));
    }

    private static String encode(String string) {
        try {
            return URLEncoder.encode(string, strings[1]);
        } catch (UnsupportedEncodingException e) {
            return string;
        }
    }

    private static String generateId() {
        return new String(generateChars(ID_LENGTH));
    }

    private static String generateLinkId() {
        return new String(generateChars(LINK_ID_LENGTH));
    }

    private static char[] generateChars(int length) {
        return new Identifier().generateAlphaNumeric(length);
    }

    private static Date expireDate(int expireAfterDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, expireAfterDays);
        return calendar.getTime();
    }

    private AdHocTransferFactory() {
    }



    private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x45;
        return chars;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, l = cs.length; i < l; i++) {
            cs[i] ^= ((i % 5) == 0 ? '&' :
                    (i % 5) == 1 ? '9' :
                    (i % 5) == 2 ? 'W' :
                    (i % 5) == 3 ? '\"' : 0x45);
        }
        return new String(cs).intern();
    }
}
