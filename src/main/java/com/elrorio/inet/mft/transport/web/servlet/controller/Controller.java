package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles a web request and hands back the view that answers it.
 */
public interface Controller {

    /**
     * Must not return null, because AbstractController calls render on the result directly.
     */
    View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
