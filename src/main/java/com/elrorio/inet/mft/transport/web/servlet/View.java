package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a web request answers with: a model of named values and the way it is written to the
 * response (a page, a redirect, a file, script or text).
 */
public interface View {

    View addObject(String key, Object value);

    /** Adds a value under its class's simple name, first letter in lower case. */
    View addObject(Object value);

    /**
     * Adds each entry of the given map to the model.
     */
    View addModel(Map<String, Object> model);

    /**
     * Writes the model to the response in this view's form.
     */
    void render(HttpServletRequest request, HttpServletResponse response);
}
