/*
 * Dispatches to a view resource like InternalResourceView, but first stores a localization context
 * on the request built from a TaggedProperties bundle. Every URL passed in, from the constructor
 * or from setUrl, is rewritten through a fixed format template. When no bundle was given, the
 * domain resources of a RequestContext for the current request are used instead.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    /**
     * Null means the bundle is looked up from the request on each render.
     */
    protected TaggedProperties resources;

    public JstlView(String url) {
        super(url);
    }

    public JstlView(String url, TaggedProperties resources) {
        super(url);
        this.resources = resources;
    }

    @Override
    public void render(HttpServletRequest request, HttpServletResponse response) {
        setDomainMessages(request, resources);
        super.render(request, response);
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(String.format(urlFormat, url));
    }

    /**
     * Only the parameter is replaced when it is null; the field stays null, so the lookup repeats
     * on each render.
     */
    protected void setDomainMessages(HttpServletRequest request, TaggedProperties resources) {
        if (resources == null) {
            resources = createRequestContext(request).getDomainResources();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, resources));
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String urlFormat = decode(prepare(""));
}
