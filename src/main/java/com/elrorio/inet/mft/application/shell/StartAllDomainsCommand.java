/*
 * A shell command with decoded name and description. createRequest ignores its argument and
 * returns a new StartAllDomainsRequest, which ShellController handles by starting every domain
 * name the manager reports, stopping at the first failure.
 */
package com.elrorio.inet.mft.application.shell;

public class StartAllDomainsCommand implements ShellCommand {
    public String getName() {
        return strings[0];
    }

    public String getDescription() {
        return strings[1];
    }

    public ShellRequest createRequest(String command) {
        return new StartAllDomainsRequest();
    }
    private static final String[] strings = new String[2];
    static {
        strings[0] = decode(toChars(""));
        strings[1] = decode(toChars(""));
    }
    static private char[] toChars(String in) {
        char list[] = in.toCharArray();
        if (list.length == 1) list[0] ^= 'P';
        return list;
    }
    /**
     * Each character is XORed with one of five masks chosen by its index modulo 5, and the result
     * is interned.
     */
    static private String decode(char list[]) {
        int cnt = list.length;
        for(int i=0;i<cnt;i++) {
            char val = list[i];
            int mask;
            switch (i%5) {
            case 0: mask = '%'; break;
            case 1: mask = '\013'; break;
            case 2: mask = '\021'; break;
            case 3: mask = '\002'; break;
            default:
                mask = 'P';
            }
            list[i] = (char) (val ^ mask);
        }
        return new String(list).intern();
    }
}
