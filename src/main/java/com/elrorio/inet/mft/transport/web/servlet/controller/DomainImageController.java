/*
 * Serves an image for the authenticated user's domain, named by the request path within the
 * servlet mapping. findImage derives the name and fires a ByteResultEvent against the application
 * context to fetch the bytes. It wraps them in a DomainImage whose last-modified time is the
 * session creation time when a session exists. handleRequest answers 404 when no bytes come back,
 * 304 when the client's conditional headers match, and otherwise an ImageView with the data,
 * last-modified time and an MD5-based ETag.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.ByteResultEvent;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.ImageView;
import com.elrorio.inet.mft.transport.web.servlet.view.NullView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.util.MD5;
import com.elrorio.util.StringTools;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Controller that serves domain images. Answers with 404 if no image is found
 * and with 304 if the client's cached copy is still valid, otherwise returns the image.
 */
public class DomainImageController extends AbstractController {

    /**
     * Index 0 is read as a date header, index 1 as a list of entity tags, and index 2 is the
     * String.format pattern the ETag is built from.
     */
    private static final String[] headerNames = {
            decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))
            , decodeXor(toXorChars(""))};

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        // The servlet instance is shared by every request, so turning Expires off here applies to
        // all of them; caching from the base class, when enabled, then writes only Cache-Control.
        super.init(config);

        // no Expires header for images
        setUseExpiresHeader(false);
    }

    /**
     * {@inheritDoc}
     */
    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        DomainImage image = findImage(request);
        if (image == null) {
            // sendError already sends the 404, and the NullView gives the base class a View to
            // render.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return new NullView();
        } else if (!isBrowserCacheExpired(image, request)) {
            // reset clears buffered headers and body, including the Cache-Control that
            // applyCacheSeconds wrote, before the 304 status is set.
            response.reset();
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return new NullView();
        }

        return new ImageView(image.getData(), image.getLastModified(), getETag(image));
    }

    private boolean isBrowserCacheExpired(DomainImage image, HttpServletRequest request) {
        long ifModifiedSince = request.getDateHeader(headerNames[0]);
        Set<String> ifMatch = parseEntities(request.getHeader(headerNames[1]));
        // A missing tag list, a missing date header (-1), or no listed tag equal to the current
        // ETag counts as expired, and the full image is sent; the date decides only when both
        // headers are present and a tag matches.
        if (ifMatch.isEmpty() || ifModifiedSince == -1 || !isMatchEntity(image, ifMatch)) {
            return true;
        }

        return isModifiedSince(image, ifModifiedSince);
    }

    private Set<String> parseEntities(String entityValue) {
        int skipFlag = AbstractController.skipFlag;
        if (entityValue == null) {
            return Collections.emptySet();
        }

        String[] entities = StringTools.split(entityValue, "", false);
        Set<String> result = new HashSet<>(entities.length);
        for (String entity : entities) {
            // Each piece is trimmed so surrounding spaces do not stop a tag from matching.
            result.add(entity.trim());
            if (skipFlag != 0) return result;
        }

        return result;
    }

    private boolean isModifiedSince(DomainImage image, long value) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(image.getLastModified());
        // Milliseconds are dropped because HTTP dates carry whole seconds; for example, 1,000,500
        // ms becomes 1,000,000, matches a header of 1,000,000, and returns false (not modified).
        cal.set(Calendar.MILLISECOND, 0);

        return value != cal.getTimeInMillis();
    }

    private boolean isMatchEntity(DomainImage image, Set<String> values) {
        int skipFlag = AbstractController.skipFlag;
        String eTag = getETag(image);
        for (String value : values) {
            if (eTag.equals(value)) {
                return true;
            }
            if (skipFlag != 0) return false;
        }

        return false;
    }

    private String getETag(DomainImage image) {
        // The hash covers the full image data and is recomputed on each call; a 200 response may
        // compute it twice, once in isMatchEntity and once for the ImageView.
        return String.format(headerNames[2], new MD5(image.getData()).getHash());
    }

    private byte[] getImageData(String imageName, HttpServletRequest request) {
        byte[] result = null;
        RequestContext requestContext = new RequestContext(request);

        AuthToken authToken = requestContext.getAuthentication();
        // Returning null here makes findImage report no image, so an unauthenticated request gets
        // a 404.
        if (authToken == null) {
            // no login information, no image
            return result;
        }

        // get server data
        String domain = authToken.getDomain();
        boolean isApplet = UiToken.APPLET.equals(requestContext.getUI());
        ByteResultEvent event = new ByteResultEvent(getApplicationContext(), domain, imageName, isApplet);

        // Null data from the event also ends in a 404 through findImage.
        return event.fire().getData();
    }

    private String getImageName(HttpServletRequest request) {
        String imageName = new UrlPathHelper(request).getPathWithinServletMapping();

        // cut off the leading character
        if (imageName.startsWith("")) {
            imageName = imageName.substring(1);
        }

        // strip file extension if any
        int index = imageName.lastIndexOf('.');
        if (index > 0) {
            imageName = imageName.substring(0, index);
        }

        // A name that StringTools.isValidString rejects becomes null, so findImage skips the
        // lookup and answers 404.
        return StringTools.isValidString(imageName) ? imageName : null;
    }

    private DomainImage findImage(HttpServletRequest request) {
        String imageName = getImageName(request);
        byte[] imageData = null;
        if (imageName != null) {
            imageData = getImageData(imageName, request);
        }

        if (imageData == null) {
            return null;
        }

        // use session creation date as last modified if available
        DomainImage result = new DomainImage(imageName, imageData);
        // getSession(false) avoids creating a session just to serve an image; without a session
        // the DomainImage keeps its own last-modified value.
        HttpSession session = request.getSession(false);
        if (session != null) {
            result.setLastModified(session.getCreationTime());
        }

        return result;
    }

    private static char[] toXorChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 24);
        }
        return arr;
    }

    /**
     * Same in-place XOR over an index-cycled key as in the other controllers, with keys specific
     * to this class.
     */
    private static String decodeXor(char[] arr) {
        for (int i = 0; (arr.length) > i; ++i) {
            arr[i] = (char) (arr[i] ^ (i % 5 == 0 ? 125 : i % 5 == 1 ? 34 : i % 5 == 2 ? 94 : i % 5 == 3 ? 95 : 24));
        }
        return new String(arr).intern();
    }
}
