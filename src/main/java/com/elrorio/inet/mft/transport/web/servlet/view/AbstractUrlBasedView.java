/*
 * Base for views that render through a URL, holding one validated URL string that subclasses read
 * with getUrl and can reshape by overriding setUrl.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

public abstract class AbstractUrlBasedView extends AbstractView {

    private String url;
    public static boolean urlViewFlag;

    protected AbstractUrlBasedView() {
    }

    /**
     * Goes through setUrl rather than the field, so a subclass override of setUrl also formats the
     * URL given to the constructor.
     */
    protected AbstractUrlBasedView(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

}
