package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private String authenticationClassName;
    private String accountTemplate;

    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        setAuthenticationClassName(authenticationClassName);
        setAccountTemplate(accountTemplate);
    }

    public CustomAuthenticationServiceDescriptor() {
        this.authenticationClassName = "";
    }

    public String getAuthenticationClassName() {
        return authenticationClassName;
    }

    public void setAuthenticationClassName(String authenticationClassName) {
        Assert.isValidString(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public Object getAuthentication() throws Exception {
        return Class.forName(authenticationClassName).newInstance();
    }

    @Override
    public String toString() {
        return strings[1] + authenticationClassName + '\'' + strings[0] + accountTemplate + '\'' + '}';
    }
    private static char[] toXorChars(String stringsXor) {
        char[] chars
                = stringsXor.toCharArray();
        if(chars.length==1){
            chars[0]^=0x37;
        }
        return chars;
    }

    // XORs each char with a repeating five-value key
    private static String xorDecode(char[] xorStrings){
        int length = xorStrings.length;
        char[] chars = xorStrings;
        for (int i = 0; length > i; i++) {
            char aChar = chars[i];
            int keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = '{';
                    break;
                case 1:
                    keyChar = '\u0013';
                    break;
                case 2:
                    keyChar = 'b';
                    break;
                case 3:
                    keyChar = '\u0005';
                    break;
                default:
                    keyChar = '7';
                    break;
            }
            aChar ^= keyChar;
            chars[i] = aChar;
        }
        return new String(chars).intern();
    }

}
