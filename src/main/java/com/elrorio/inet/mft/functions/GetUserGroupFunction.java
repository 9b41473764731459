/*
 * Looks up the group name of an account through an event context. evaluate wraps its first
 * parameter in an AccountRequest, posts it to the context given at construction and reads the
 * group from the returned account. Any exception along that path and a null group both yield an
 * empty string, so evaluate never hands its caller an exception or null. The name, template and
 * help resource come from the strings table decoded at class initialization.
 */
package com.elrorio.inet.mft.functions;

import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.Function;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Resources;
import com.elrorio.util.SuppressObfuscation;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.util.Map;

@SuppressObfuscation
public class GetUserGroupFunction extends Function {

    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * Target of every account lookup; set once in the constructor and never replaced.
     */
    private final EventContext context;

    public GetUserGroupFunction(EventContext context) {
        // Null is rejected here so that evaluate can post to the context without its own check.
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * Private, so only reachable from inside the class; it supplies a CommonEventContext built
     * from a literal.
     */
    private GetUserGroupFunction() {
        this(new CommonEventContext(""));
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public Map<String, String> getTemplates() {
        return CollectionTools.map(Pair.pair(strings[1], strings[0]));
    }

    @Override
    public Resources getHelp() {
        return new Resources(strings[2]);
    }

    @Override
    public Object evaluate(Object[] parameters) {
        try {
            // A missing or null first parameter throws here and ends in the catch below; any
            // object is accepted through its toString.
            AccountRequest request = new AccountRequest(parameters[0].toString());
            // If posting fails or the returned account is null, the exception is caught below.
            String group = context.post(request).getAccount().getGroupName();
            return (group != null) ? group : "";
        }
        catch (Exception e) {
            // Every exception maps to the same empty result, so a failed lookup can't be told
            // apart from a blank group name.
            return "";
        }
    }

    @Override
    public String toString() {
        // Makes the string form of the function equal its name.
        return getName();
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered here; the loop in decode then runs over every
        // character.
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
