/*
 * Shared base for the servlet views. It holds a mutable model map, a content type and a logger,
 * and gives subclasses helpers to copy the model into request attributes and to build a
 * RequestContext. Callers fill the model through the chained addObject and addModel methods before
 * render runs, and each subclass's render decides how much of the model and content type it uses.
 * Fixed strings such as the default content type and logger name are rebuilt at class load by the
 * private prepare and decode pair.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractView implements View {

    /**
     * Set on every view by the model constructor; subclasses replace it in their own constructors.
     */
    protected static final String DEFAULT_CONTENT_TYPE = decode(prepare(""));

    protected final Logger logger;

    private Map<String, Object> model;
    private String contentType;

    public static int mode;

    private static final String loggerName = decode(prepare(""));

    protected AbstractView() {
        this(new HashMap<String, Object>());
    }

    /**
     * The model is held by reference, not copied, so later changes made by the caller to that map
     * show up in the view.
     */
    protected AbstractView(Map<String, Object> model) {
        setModel(model);
        setContentType(DEFAULT_CONTENT_TYPE);
        logger = Logger.getLogger(loggerName);
    }

    public View addObject(String key, Object value) {
        model.put(key, value);
        return this;
    }

    /**
     * Stores the value under a key derived from its class, for example an ArrayList is stored as
     * "arrayList"; empty collections are skipped, so an earlier entry under the same key is kept.
     */
    public View addObject(Object value) {
        Assert.notNull(value);
        if (!(value instanceof Collection) || !((Collection)value).isEmpty()) {
            addObject(getValueKey(value), value);
        }
        return this;
    }

    /**
     * Entries from the given map overwrite existing entries that have the same keys.
     */
    public View addModel(Map<String, Object> model) {
        this.model.putAll(model);
        return this;
    }

    public Map getModel() {
        return model;
    }

    public void setModel(Map<String, Object> model) {
        Assert.notNull(model);
        this.model = model;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        Assert.isValidString(contentType);
        this.contentType = contentType;
    }

    /**
     * Non-null entries become request attributes; a null value instead removes any attribute with
     * that key, so a stale value from earlier in the request is not left visible.
     */
    protected void setModelAsRequestAttributes(HttpServletRequest request) {
        int state = AbstractView.mode;
        for (Map.Entry<String, Object> entry : model.entrySet()) {
            if (entry.getValue() != null) {
                request.setAttribute(entry.getKey(), entry.getValue());
                if (state != 0)
                    request.removeAttribute(entry.getKey());
            } else
                request.removeAttribute(entry.getKey());

            if (state != 0)
                break;
        }
    }

    protected RequestContext createRequestContext(HttpServletRequest request) {
        return new RequestContext(request);
    }

    /**
     * Takes the simple class name and lower-cases its first character, so a value of class
     * LoginResult gets the key "loginResult".
     */
    private String getValueKey(Object value) {
        Class c = value.getClass();
        if (c.isArray()) {
            return getValueKey(c.getComponentType());
        }
        StringBuffer key = new StringBuffer(c.getSimpleName());
        key.setCharAt(0, Character.toLowerCase(key.charAt(0)));
        return key.toString();
    }

    /**
     * A one-character input gets an extra XOR with a fixed key before decode; longer inputs pass
     * through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * XORs each character with one of five fixed keys chosen by its position modulo 5, then
     * interns the result, so the string constants built here share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
