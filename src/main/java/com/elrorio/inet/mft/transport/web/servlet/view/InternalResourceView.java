/*
 * Renders by dispatching to another servlet resource at the view's URL, after copying the model
 * into request attributes. When the request is itself an include or the response is already
 * committed it includes the target; otherwise it sets forward attributes through WebTools and
 * forwards. A missing dispatcher and any dispatch failure surface as RuntimeException.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalResourceView extends AbstractUrlBasedView {

    public static boolean resourceViewFlag;

    /**
     * Prefix for the error message when no dispatcher exists for the URL.
     */
    private static final String dispatcherPrefix = decode(prepare(""));

    public InternalResourceView(String url) {
        super(url);
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Model entries must be request attributes before dispatching so the target resource can
        // read them.
        setModelAsRequestAttributes(request);
        String url = getUrl();
        RequestDispatcher dispatcher = request.getRequestDispatcher(url);
        // The message is the prefix followed by the URL that could not be resolved.
        if (dispatcher == null)
            throw new RuntimeException(dispatcherPrefix + url);
        try {
            // A committed response cannot be forwarded, so include is used in that case as well as
            // for include requests.
            if (WebTools.isIncludeRequest(request) || response.isCommitted()) {
                dispatcher.include(request, response);
                if (AbstractView.mode == 0)
                    return;
            }

            // Forward attributes are set just before the forward so the target sees them.
            setForwardRequestAttributes(request);
            dispatcher.forward(request, response);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private void setForwardRequestAttributes(HttpServletRequest request) {
        WebTools.setForwardRequestAttributes(request);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
