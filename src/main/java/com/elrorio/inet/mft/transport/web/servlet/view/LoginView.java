/*
 * Login page view whose URL comes from a fixed entry run through JstlView's URL formatting.
 * initView fills the model from the request and response contexts, and render then dispatches with
 * those entries as request attributes.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class LoginView extends JstlView {

    public LoginView() {
        super(loginMessages[2]);
    }

    /**
     * The UI-selection flag and web configuration go under fixed keys; the result goes under a key
     * made from its class name, must not be null, and is skipped if it is an empty collection.
     */
    public void initView(RequestContext request, ResponseContext response) {
        addObject(loginMessages[0], request.isUiSelectionAllowed());
        addObject(loginMessages[1], request.getWebConfiguration());
        addObject(response.getResult());
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] loginMessages = {decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};
}
