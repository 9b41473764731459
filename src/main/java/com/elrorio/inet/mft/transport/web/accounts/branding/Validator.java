package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.WebTheme;
import com.elrorio.inet.mft.WebThemeRequest;
import com.elrorio.inet.mft.WebThemesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DomainAdministration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.regex.Pattern;

class Validator {

    public static final String IMAGE_PATTERN = xorDecode(toXorChars(""));
    public static final String NAME_PATTERN = xorDecode(toXorChars(""));

    private final Account account;

    Validator(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public void validate(AddThemeMsg msg, ResponseResult result) {
        validate(msg, result,
                isManageAllowed(account),
                isBrandingQuotaExceeded(account),
                isValidName(),
                isValidLogo());
    }

    public void validate(EditThemeMsg msg, ResponseResult result) {
        validate(msg, result, isManageAllowed(account), isValidLogo());
    }

    public void validate(DeleteThemeMsg msg, ResponseResult result) {
        validate(msg, result, isManageAllowed(account), isManagedThemes(account));
    }

    private void validate(BaseThemeMsg msg, ResponseResult result, BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>... functions) {
        for (BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> func : functions)
            if (!func.evaluate(msg, result))
                break;
    }

    // region Validator functions

    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isManageAllowed(Account account) {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {
            private static final String errorKey = xorDecode(toXorChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg msg, ResponseResult result) {
                DomainAdministration admin = account.getAdministration();
                if (admin == null || !admin.isAllowUrlBranding()) {
                    result.setErrorKey(errorKey);
                    return false;
                }

                return true;
            }

            private static char[] toXorChars(String s) {
                char[] payload = s.toCharArray();
                if (payload.length == 1)
                    payload[0] ^= '\u0008';

                return payload;
            }

            private static String xorDecode(char[] payload) {
                final char[] XOR_KEY = {0x2d, 0x32, 0x7c, 0x30, 0x08};
                int keyIndex;

                for(int i = 0, l = payload.length; i < l; i++) {
                    keyIndex = i % XOR_KEY.length;
                    payload[i] = (char) (payload[i] ^ XOR_KEY[keyIndex]);
                }

                return new String(payload).intern();
            }
        };
    }

    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isBrandingQuotaExceeded(Account account) {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {
            private static final String quotaErrorKey = xorDecode(toXorChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg msg, ResponseResult result) {
                DomainAdministration admin = account.getAdministration();
                if (admin != null && admin.getMaxUrlBrandings() != null) {
                    int max = admin.getMaxUrlBrandings();
                    RequestContext context = msg.getRequestContext();
                    int count = getUrlBrandingCount(context, new IsOwnedBy(account));
                    if (count == -1 || count >= max) {
                        result.setErrorKey(quotaErrorKey, max);
                        return false;
                    }
                }
                return true;
            }

            private static char[] toXorChars(String s) {
                char[] payload = s.toCharArray();
                if (payload.length == 1)
                    payload[0] ^= '\u0032';

                return payload;
            }

            private static String xorDecode(char[] payload) {
                final char[] XOR_KEY = {0x2c, 0x07, 0x5e, 0x7e, 0x32};
                int keyIndex;

                for(int i = 0, l = payload.length; i < l; i++) {
                    keyIndex = i % XOR_KEY.length;
                    payload[i] = (char) (payload[i] ^ XOR_KEY[keyIndex]);
                }

                return new String(payload).intern();
            }
        };
    }

    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isValidName() {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {

            private final String[] messages = {
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")) };

            @Override
            public Boolean evaluate(BaseThemeMsg msg, ResponseResult result) {
                String name = msg.getThemeName();
                if (name == null || !Pattern.matches(messages[2], name)) {
                    result.setErrorKey(messages[0]);
                    return false;
                }

                WebTheme theme = Validator.this.findNamed(name, msg.getRequestContext());
                if (theme != null) {
                    result.setErrorKey(messages[1], name);
                    return false;
                }

                return true;
            }

            private static char[] toXorChars(String s) {
                char[] payload = s.toCharArray();
                if (payload.length == 1)
                    payload[0] ^= '\u0036';

                return payload;
            }

            private static String xorDecode(char[] payload) {
                final char[] XOR_KEY = {0x62, 0x13, 0x28, 0x61, 0x36};
                int keyIndex;

                for(int i = 0, l = payload.length; i < l; i++) {
                    keyIndex = i % XOR_KEY.length;
                    payload[i] = (char) (payload[i] ^ XOR_KEY[keyIndex]);
                }

                return new String(payload).intern();
            }
        };
    }

    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isValidLogo() {
        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {

            private final String[] messages = {
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")) };

            @Override
            public Boolean evaluate(BaseThemeMsg msg, ResponseResult result) {
                MultipartFile logo = msg.getLogoFile();
                if (logo == null || logo.getSize() == 0) {
                    result.setErrorKey(messages[1]);
                    return false;
                }

                String contentType = logo.getContentType();
                if (contentType == null || !Pattern.matches(messages[0], contentType)) {
                    result.setErrorKey(messages[1]);
                    return false;
                }

                return true;
            }

            private static char[] toXorChars(String s) {
                char[] payload = s.toCharArray();
                if (payload.length == 1)
                    payload[0] ^= '\u007d';

                return payload;
            }

            private static String xorDecode(char[] payload) {
                final char[] XOR_KEY = {0x2a, 0x0e, 0x0c, 0x5d, 0x7d};
                int keyIndex;

                for(int i = 0, l = payload.length; i < l; i++) {
                    keyIndex = i % XOR_KEY.length;
                    payload[i] = (char) (payload[i] ^ XOR_KEY[keyIndex]);
                }

                return new String(payload).intern();
            }
        };
    }

    private BinaryFunction<BaseThemeMsg, ResponseResult, Boolean> isManagedThemes(Account account) {
        final IsOwnedBy ownerPredicate = new IsOwnedBy(account);

        return new BinaryFunction<BaseThemeMsg, ResponseResult, Boolean>() {
            private static final String errorKey = xorDecode(toXorChars(""));

            @Override
            public Boolean evaluate(BaseThemeMsg msg, ResponseResult result) {
                RequestContext context = msg.getRequestContext();
                String[] names = ((DeleteThemeMsg) msg).getThemeNames();

                for (String name : names) {
                    WebTheme theme = Validator.this.findNamed(name, context);
                    if (!ownerPredicate.evaluate(theme)) {
                        result.setErrorKey(errorKey);
                        return false;
                    }
                }

                return true;
            }

            private static char[] toXorChars(String s) {
                char[] payload = s.toCharArray();
                if (payload.length == 1)
                    payload[0] ^= '\u0059';

                return payload;
            }

            private static String xorDecode(char[] payload) {
                final char[] XOR_KEY = {0x3f, 0x77, 0x64, 0x31, 0x59};
                int keyIndex;

                for(int i = 0, l = payload.length; i < l; i++) {
                    keyIndex = i % XOR_KEY.length;
                    payload[i] = (char) (payload[i] ^ XOR_KEY[keyIndex]);
                }

                return new String(payload).intern();
            }
        };
    }

    // endregion

    private WebTheme findNamed(String themeName, RequestContext context) {
        try {
            WebThemeRequest req = new WebThemeRequest(themeName);
            return context.postDomainRequest(req).getTheme();
        } catch (Request.RequestException e) {
            return null;
        }
    }

    private int getUrlBrandingCount(RequestContext context, UnaryPredicate<WebTheme> ownerPredicate) {
        try {
            WebThemesRequest req = new WebThemesRequest();
            return Algorithms.copyIf(context.postDomainRequest(req).getThemes(), ownerPredicate).size();
        } catch (Request.RequestException e) {
            return -1;
        }
    }

    // region Utils

    private static class IsOwnedBy extends UnaryPredicate<WebTheme> {

        private final String owner;

        private IsOwnedBy(Account account) {
            this.owner = account.getLogin();
        }

        @Override
        public boolean evaluate(WebTheme theme) {
            return theme != null && owner.equals(theme.getOwner());
        }
    }

    private static char[] toXorChars(String s) {
        char[] payload = s.toCharArray();
        if (payload.length == 1)
            payload[0] ^= '\u000e';

        return payload;
    }

    // Decodes an obfuscated string constant with a repeating XOR key
    private static String xorDecode(char[] payload) {
        final char[] XOR_KEY = {0x66, 0x41, 0x03, 0x12, 0x0e};
        int keyIndex;

        for(int i = 0, l = payload.length; i < l; i++) {
            keyIndex = i % XOR_KEY.length;
            payload[i] = (char) (payload[i] ^ XOR_KEY[keyIndex]);
        }

        return new String(payload).intern();
    }
    // endregion
}
