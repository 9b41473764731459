/*
 * Static helpers over the servlet API that read and write request, session and context attributes
 * whose keys are constants built at class load. isIncludeRequest and isForwardRequest test for the
 * include and forward URI attributes, and setForwardRequestAttributes fills in the forward set.
 * The localization helpers load a resource bundle and publish it as a JSTL LocalizationContext.
 * The remaining methods fetch an application context, a temp directory, a response result and
 * cookies stored under known keys.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {

    /**
     * Each key is built once by xorDecode at class load. Of the include keys, only
     * INCLUDE_REQUEST_URI_ATTRIBUTE is read in this class.
     */
    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String INCLUDE_PATH_INFO_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String FORWARD_REQUEST_URI_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String FORWARD_PATH_INFO_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String FORWARD_QUERY_STRING_ATTRIBUTE = xorDecode(stringToChars(""));
    public static final String TEMPDIR_CONTEXT_ATTRIBUTE = xorDecode(stringToChars(""));	
	public static final String REQUEST_SCOPE_SUFFIX = xorDecode(stringToChars(""));
	
    public static final String AUTHENTICATION_SESSION_ATTRIBUTE = xorDecode(stringToChars(""));

    private static final String RESPONSE_RESULT_ATTRIBUTE = xorDecode(stringToChars(""));


    /**
     * strings[2] serves both as the init-parameter name for the bundle in getJstlAwareProperties
     * and as a request attribute key in setLocalizationContext.
     */
    private static final String[] strings =
    {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };
    public static boolean isAuthenticated(HttpServletRequest req) {
        // getSession(false) avoids creating a session just to run the check, and a missing session
        // counts as not authenticated.
        HttpSession session = req.getSession(false);
        return session != null && session.getAttribute(AUTHENTICATION_SESSION_ATTRIBUTE) != null;
	}

    public static TaggedProperties getJstlAwareProperties(HttpServletRequest req, TaggedProperties extraProperties) {
        // getSession() creates a session when the request has none.
        ServletContext context = req.getSession().getServletContext();
        String bundleName = context.getInitParameter(strings[2]);
        if (bundleName != null) {
            // Looks up the bundle for the request's locale using the thread's context class
            // loader. A missing bundle throws MissingResourceException.
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName, req.getLocale(), Thread.currentThread().getContextClassLoader());
            // The bundle becomes the defaults of extraProperties, which is changed in place and
            // returned. Without the init parameter, it is returned untouched.
            extraProperties.setDefaults(new TaggedProperties(bundle));
        }
        return extraProperties;
    }

    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties tp) {
        int counter = toggleCounter;
        Locale locale = request.getLocale();
        LocalizationContext context = new LocalizationContext(tp.asResourceBundle(), locale);

        // The same context is stored under two keys and the locale under two more, so readers of
        // either key see the same values.
        request.setAttribute(strings[2], context);
        request.setAttribute(strings[3], locale);
        request.setAttribute(strings[1], context);
        request.setAttribute(strings[0], locale);

        if(counter != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    public static void setForwardRequestAttributes(HttpServletRequest request) {
        boolean flag = AbstractEvent.flipped;
        // Only unset keys are filled, so after nested forwards the first recorded URI, paths and
        // query string remain.
        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if(flag) {
            ++toggleCounter;
        }
    }

    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String key, Object value) {
        // Under the Servlet API, setAttribute with a null value acts as removeAttribute. A null
        // value, such as a null getPathInfo or getQueryString, therefore leaves an absent key
        // absent.
        if (request.getAttribute(key) == null) {
            request.setAttribute(key, value);
        }
    }

    public static boolean isIncludeRequest(HttpServletRequest request) {
        // Any non-null value under the include URI key marks the request as included.
        return request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
    }

    public static boolean isForwardRequest(HttpServletRequest request) {
        return request.getAttribute(FORWARD_REQUEST_URI_ATTRIBUTE) != null;
    }

    public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
        // Returns null when no application context is stored, and throws ClassCastException when
        // the attribute holds another type.
        return (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    public static WebApplicationContext getWebAppContext(HttpServletRequest request) {
        // Goes through getSession(), which creates a session if none exists.
        return getWebAppContext(request.getSession().getServletContext());
    }

    public static ResponseResult getResponseResult(HttpServletRequest request) {
        return (ResponseResult) request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    public static void setResponseResult(ResponseResult responseResult, HttpServletRequest request) {
        // A non-null result is stored on the request, and passing null removes any stored result.
        if (responseResult != null) {
            request.setAttribute(RESPONSE_RESULT_ATTRIBUTE, responseResult);
            if (toggleCounter == 0) {
                return;
            }
        }
        request.removeAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    public static File getTempDirectory(ServletContext servletContext) {
        // Returns null when the attribute is unset.
        return (File)servletContext.getAttribute(TEMPDIR_CONTEXT_ATTRIBUTE);
    }

    public static Cookie getCookie(String name, HttpServletRequest request) {
        int counter = toggleCounter;
        // getCookies returns null when the request carries no cookies, and that case gives null
        // here.
        Cookie[] cookies = request.getCookies();
        if(cookies != null) {
            int length = cookies.length;
            int index = 0;
            do {
                if(index >= length) {
                    return null;
                }
                Cookie cookie = cookies[index];
                if(cookie.getName().equals(name)) {
                    return cookie;
                }
                ++index;
            } while(counter == 0);
        }

        return null;
    }

    public static String getCookieValue(String name, HttpServletRequest request, String defaultValue) {
        Cookie cookie = getCookie(name, request);
        // Falls back to defaultValue only when no cookie is found. A found cookie's value is
        // returned even if it is empty.
        return cookie != null ? cookie.getValue() : defaultValue;
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for(int i = 0, len = decoded.length; i < len; i++) {
            decoded[i] = (char)(decoded[i] ^ (i % 5 != 0 ? i %5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 21 : 22 : 64 : 22 : 35));
        }

        return new String(decoded).intern();
    }

    public static int toggleCounter = 0;

}
