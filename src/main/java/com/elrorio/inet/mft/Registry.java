/*
 * Process-wide key/value store behind static typed accessors for the frame, server parameters,
 * clipboard controller, current administrator and password, keys, and per-protocol DLP rules.
 * Every accessor goes through the synchronized get, set and remove on one shared map, so all
 * callers see and overwrite the same entries. Keys are built once in the static initializer by
 * running each literal through toMaskedChars and then unmask, and the index constants pick a slot
 * of lookupStrings for each accessor. setKeys also derives alias lists from the Keys it stores.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.gui.clipboard.ClipboardMenuController;

import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class Registry {

    /**
     * Format string passed to String.format with a protocol name, so each protocol gets its own
     * DLP rule entry.
     */
    private static final String DLP_RULES_KEY_TEMPLATE;

    /**
     * Shared by every accessor and touched only inside the three synchronized methods.
     */
    private static final Map<String, Object> data;

    /**
     * When nonzero, each alias loop in getPublicPgpKeys stops after adding one entry.
     */
    public static int loopBreakFlag;

    /**
     * Twelve keys, addressed by the *_INDEX constants at the bottom, which together use every slot
     * from 0 to 11.
     */
    private static final String[] lookupStrings;

    static {
        String[] strings = new String[12];
        // Each literal is first passed through toMaskedChars, which changes only one-character
        // input, and then through unmask; intern makes equal keys share one String instance.
        DLP_RULES_KEY_TEMPLATE = unmask(toMaskedChars(""));
        strings[0] = unmask(toMaskedChars(""));
        strings[1] = unmask(toMaskedChars(""));
        strings[2] = unmask(toMaskedChars(""));
        strings[3] = unmask(toMaskedChars(""));
        strings[4] = unmask(toMaskedChars(""));
        strings[5] = unmask(toMaskedChars(""));
        strings[6] = unmask(toMaskedChars(""));
        strings[7] = unmask(toMaskedChars(""));
        strings[8] = unmask(toMaskedChars(""));
        strings[9] = unmask(toMaskedChars(""));
        strings[10] = unmask(toMaskedChars(""));
        strings[11] = unmask(toMaskedChars(""));
        lookupStrings = strings;

        data = CollectionTools.newMap();
    }

    /**
     * The cast is unchecked, so a value of the wrong type fails with ClassCastException where the
     * caller assigns the result, not here; a missing key yields null.
     */
    public static synchronized <T> T get(String key) {
        return (T) data.get(key);
    }

    public static synchronized void set(String key, Object value) {
        data.put(key, value);
    }

    public static synchronized <T> T remove(String key) {
        return (T) data.remove(key);
    }

    public static JFrame getFrame() {
        return get(lookupStrings[FRAME_INDEX]);
    }

    public static void setFrame(JFrame frame) {
        set(lookupStrings[FRAME_INDEX], frame);
    }

    public static void setServerParameters(ServerParameters serverParameters) {
        set(lookupStrings[SERVER_PARAMETERS_INDEX], serverParameters);
    }

    public static ServerParameters getServerParameters() {
        return get(lookupStrings[SERVER_PARAMETERS_INDEX]);
    }

    public static ClipboardMenuController getClipboardMenuController() {
        return get(lookupStrings[CLIPBOARD_MENU_CONTROLLER_INDEX]);
    }

    public static void setClipboardMenuController(ClipboardMenuController clipboardMenuController) {
        set(lookupStrings[CLIPBOARD_MENU_CONTROLLER_INDEX], clipboardMenuController);
    }

    public static Administrator getCurrentAdministrator() {
        return get(lookupStrings[ADMINISTRATOR_INDEX]);
    }

    public static void setCurrentAdministrator(Administrator administrator) {
        set(lookupStrings[ADMINISTRATOR_INDEX], administrator);
    }

    public static String getCurrentAdministratorPassword() {
        return get(lookupStrings[ADMINISTRATOR_PASSWORD_INDEX]);
    }

    public static void setCurrentAdministratorPassword(String password) {
        set(lookupStrings[ADMINISTRATOR_PASSWORD_INDEX], password);
    }

    /**
     * The Keys entry is stored first; if any later getter throws, including a NullPointerException
     * when keys is null, the exception is swallowed and the remaining alias entries keep their
     * previous values.
     */
    public static void setKeys(Keys keys) {
        set(lookupStrings[KEYS_INDEX], keys);

        try {
            set( lookupStrings[KEY_PAIR_KEYS_INDEX], keys.getKeyPairs().getAliases());
            set(lookupStrings[PUBLIC_KEYS_KEYS_INDEX],keys.getPublicKeys().getAliases());
            set(lookupStrings[PGP_KEY_PAIR_KEYS_INDEX],keys.getPgpKeys().getSecretAliases());
            // Unlike the entries above, this list mixes public and secret aliases, each tagged
            // with a prefix.
            String[] publicPgpKeys = getPublicPgpKeys(keys.getPgpKeys());
            set(lookupStrings[PGP_PUBLIC_KEYS_KEYS_INDEX],publicPgpKeys);
        } catch (Exception ignored) { }
    }

    public static Keys getKeys() {
        return get(lookupStrings[KEYS_INDEX]);
    }

    /**
     * Uses the same formatted key as setDlpRules, so one protocol's rules are never seen under
     * another protocol.
     */
    public static List<DlpRule> getDlpRules(String protocol) {
        return get(String.format(DLP_RULES_KEY_TEMPLATE, protocol));
    }

    public static void setDlpRules(String protocol, List<DlpRule> rules) {
        set(String.format(DLP_RULES_KEY_TEMPLATE, protocol), rules);
    }

    /**
     * Builds a list of every public alias prefixed by one lookup string, followed by every secret
     * alias prefixed by another; for example, two public aliases and one secret alias give three
     * entries in that order.
     */
    private static String[] getPublicPgpKeys(PgpKeystore pgpKeys) {
        List<String> keys = CollectionTools.newLinkedList();
        String[] publicAliases;

        for (int i = 0, publicAliasesLength = (publicAliases = pgpKeys.getPublicAliases()).length; i < publicAliasesLength; i++) {
            String alias = publicAliases[i];

            keys.add(lookupStrings[PGP_USER_KEY_PREFIX_INDEX] + alias);
            if (loopBreakFlag != 0) {
                break;
            }
        }
        String[] secretAliases;
        for (int i = 0, secretAliasesLength = (secretAliases = pgpKeys.getSecretAliases()).length; i < secretAliasesLength; i++) {
            String alias = secretAliases[i];

            keys.add(lookupStrings[PGP_KEY_NAME_PREFIX_INDEX] + alias);
            if (loopBreakFlag != 0) {
                break;
            }
        }

        // The array is sized to the list, so toArray fills it and returns it directly.
        return keys.toArray(new String[keys.size()]);
    }

    private Registry() { }

    private static final int ADMINISTRATOR_INDEX = 1;
    private static final int FRAME_INDEX = 4;
    private static final int SERVER_PARAMETERS_INDEX = 3;
    private static final int KEYS_INDEX = 0;
    private static final int PUBLIC_KEYS_KEYS_INDEX = 5;
    private static final int PGP_USER_KEY_PREFIX_INDEX = 11;
    private static final int PGP_KEY_NAME_PREFIX_INDEX = 10;
    private static final int KEY_PAIR_KEYS_INDEX = 8;
    private static final int CLIPBOARD_MENU_CONTROLLER_INDEX = 9;
    private static final int ADMINISTRATOR_PASSWORD_INDEX = 2;
    private static final int PGP_PUBLIC_KEYS_KEYS_INDEX = 6;
    private static final int PGP_KEY_PAIR_KEYS_INDEX = 7;

    /**
     * Only a one-character input is changed, XORed with 39, the same value unmask uses at position
     * 4; any other length passes through unchanged.
     */
    private static char[] toMaskedChars(String string) {
        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] ^= 39;
        }
        return data;
    }

    /**
     * XORs each character in place with a value picked by its position modulo 5 (44, 120, 25, 79,
     * 39), so positions 0 and 5 use the same value; applying the same XOR twice restores the
     * input.
     */
    private static String unmask(char[] data) {
        for (int i = 0, length = data.length; length > i; i++) {
            data[i] ^= ( (i % 5) == 0) ? 44 :
                       ( (i % 5) == 1) ? 120 :
                       ( (i % 5) == 2) ? 25 :
                       ( (i % 5) == 3) ? 79 :
                       39;
        }
        return new String(data).intern();
    }

}
