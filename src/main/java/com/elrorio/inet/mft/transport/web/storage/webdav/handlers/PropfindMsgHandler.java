/*
 * Answers WebDAV PROPFIND requests. The requested path is resolved in the virtual file store, a
 * property set is collected for it and, depending on the Depth header, for its descendants, and
 * everything is written as one 207 Multi-Status XML body. handle(ProtocolEvent) first binds this
 * handler to the connection context, and handle(PropfindMsg) then runs resourceProperties,
 * resourceAllprop and renderMultistatusResponse in that order. Each resource becomes a
 * ResourceResponse, which holds an href, a prop tree of ResourceProperty nodes and a status, and
 * writes itself through the shared XMLWriter. Failures map to 404, 403 or 500, and the finally
 * block marks the message handled either way.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PropfindMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.URLEncoder;
import com.elrorio.inet.mft.transport.web.storage.webdav.util.XMLWriter;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualPathTools;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.PermissionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PropfindMsgHandler extends AbstractMessageHandler implements PropfindMsg.Handler {
    
    private static final String DATE_FORMAT_RFC_3339 = decodeString(xorChars(""));
    
    private static final String DATE_FORMAT_RFC_1123 = decodeString(xorChars(""));
    
    /**
     * Shared strings used by position: index 0 is the context attribute key, 1 the opening-element
     * template that takes the indent and index 2, 3 the closing element, 4 the response content
     * type and 5 the URI format.
     */
    private static final String[] decodedStrings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
    };
    
    /**
     * The store is kept by the superclass and used below as operationService for resolving and
     * listing files.
     */
    public PropfindMsgHandler(VirtualFileStore operationService) {
        super(operationService);
    }
    
    @Override
    public void handle(ProtocolEvent msg) {
        ConnectionContext state = msg.getState();
        state.setAttribute(decodedStrings[0], PropfindMsg.class);
        state.bind(PropfindMsg.class, this);
    }
    
    @Override
    public void handle(PropfindMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            SessionContext sessionContext = getOperationContext(msg.getConnectionContext());
            String relativeReqPath = getRelativePath(request);
            VirtualFile resource = operationService.resolveFile(sessionContext, relativeReqPath);
            Collection<ResourceResponse> resources = resourceProperties(sessionContext, resource, request);
            renderMultistatusResponse(resources, response);
        } catch (FileNotFoundException ex) {
            sendError(response, HttpServletResponse.SC_NOT_FOUND);
        } catch (SecurityException ex) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (PermissionException ex) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable ex) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }
    
    private Collection<ResourceResponse> resourceProperties(SessionContext sc, VirtualFile resource, HttpServletRequest request) throws Exception {
        // Existence is checked once, at the top level, so a missing target becomes a 404 before
        // any listing starts.
        if (!resource.exists()) {
            throw new FileNotFoundException(resource.getPath());
        }
        // INFINITY is passed as the fallback, so a request without a usable Depth value lists the
        // whole subtree.
        Depth depth = getDepth(request, Depth.INFINITY);
        return resourceAllprop(sc, depth, resource, request);
    }
    
    /**
     * Status 207 and the content type are set before the writer is obtained, so the header is in
     * place before any body text. The writeElement type codes are 0 for opening, 1 for closing and
     * 2 for an empty element, matching ResourceProperty.write. sendData pushes the buffered XML to
     * the response. When loopBreakFlag is set, only the first resource is written.
     */
    private void renderMultistatusResponse(Collection<ResourceResponse> resources, HttpServletResponse response) throws IOException {
        boolean b = loopBreakFlag;
        // 207 Multi-Status
        response.setStatus(207);
        response.setContentType(decodedStrings[4]);
        XMLWriter writer = new XMLWriter(response.getWriter());
        writer.writeXMLHeader();
        
        String indent = "";
        writer.writeElement(indent, String.format(decodedStrings[1], indent, decodedStrings[2]), 0);
        for (ResourceResponse resource : resources) {
            resource.write(writer, indent);
            if (b) {
                break;
            }
        }
        writer.writeElement(indent, decodedStrings[3], 1);
        writer.sendData();
    }
    
    /**
     * Builds a flat list in document order, with the resource itself first, then its children.
     * Depth ZERO yields just the one entry. Each recursive call adds its own directory entry
     * before that directory's contents. For example, with INFINITY, a folder /a holding folder b,
     * which holds file c, yields a, b, c, while Depth ONE yields only a, b.
     */
    private Collection<ResourceResponse> resourceAllprop(SessionContext sc, Depth depth, VirtualFile resource, HttpServletRequest request) throws Exception {
        boolean b = loopBreakFlag;
        Collection<ResourceResponse> resources = new ArrayList<ResourceResponse>();
        resources.add(resourceAllprop(resource, request));
        if (Depth.ONE == depth || Depth.INFINITY == depth) {
            for (FileInfo childInfo : operationService.listChildren(sc, resource)) {
                // The listing can include an entry for the current directory, and it is skipped so
                // the parent is not reported again as its own child.
                if (childInfo.getName().equals(VirtualPathTools.getCurrent())) {
                    continue;
                }
                // The child path is built from the parent's path and then resolved again through
                // the store, so the child is checked in the same session context as its parent.
                VirtualFile childResource = operationService.resolveFile(sc, resource.resolve(childInfo.getName()).getPath());
                if (Depth.INFINITY == depth && childResource.isDirectory()) {
                    resources.addAll(resourceAllprop(sc, depth, childResource, request));
                    // When loopBreakFlag is set, the directory's entry is appended a second time
                    // after its subtree, and the loop stops after the first child.
                    if (b) {
                        resources.add(resourceAllprop(childResource, request));
                    }
                } else {
                    resources.add(resourceAllprop(childResource, request));
                }
                
                if (b) {
                    break;
                }
            }
            
        }
        return resources;
    }
    
    /**
     * Both dates come from getLastModified, so the reported creation date equals the modification
     * time. The MIME type is looked up from the file name through the servlet context and may be
     * null, which produces an empty element. Directories get collection(true) and return without a
     * length or ETag unless loopBreakFlag is set. Files get collection(false), their byte length
     * and an ETag derived from the modification date.
     */
    private ResourceResponse resourceAllprop(VirtualFile resource, HttpServletRequest request) throws Exception {
        Date creationDate = new Date(resource.getLastModified());
        Date lastModifiedDate = new Date(resource.getLastModified());
        
        ResourceResponse response = new ResourceResponse(resourceUri(request, resource.getPath()));
        response.status(HttpServletResponse.SC_OK);
        response.displayName(VirtualPathTools.getName(resource.getPath()));
        response.creationDate(creationDate);
        response.lastModified(lastModifiedDate);
        String contentType = request.getSession().getServletContext().getMimeType(resource.getName());
        response.contentType(contentType);
        if (resource.isDirectory()) {
            response.collection(true);
            if (!loopBreakFlag) {
                return response;
            }
            
        }
        response.collection(false);
        response.contentLength(resource.getLength());
        response.eTag(lastModifiedDate);
        
        return response;
    }
    
    /**
     * Builds a names-only entry. Null values make every property an empty element, and only
     * resourcetype carries content, marking collections.
     */
    private ResourceResponse resourcePropname(VirtualFile resource, HttpServletRequest request) throws Exception {
        ResourceResponse response = new ResourceResponse(resourceUri(request, resource.getPath()));
        response.status(HttpServletResponse.SC_OK);
        response.creationDate(null);
        response.displayName(null);
        response.lastModified(null);
        response.contentLength(null);
        response.contentType(null);
        response.eTag(null);
        response.collection(resource.isDirectory());
        return response;
    }
    
    /**
     * '/' and '.' are kept unescaped so path separators and dots survive encoding. The format
     * combines scheme, server name, port, servlet path and the encoded path. normalize() then
     * removes "." and ".." segments.
     */
    private URI resourceUri(HttpServletRequest request, String relativeReqPath) throws UnsupportedEncodingException {
        URLEncoder encoder = new URLEncoder();
        encoder.addSafeCharacter('/');
        encoder.addSafeCharacter('.');
        URI resourceURI = URI.create(String.format(decodedStrings[5], request.getScheme(), request.getServerName(), request.getServerPort(), request.getServletPath(), encoder.encode(relativeReqPath))).normalize();
        return resourceURI;
    }
    
    // Decodes an obfuscated string literal (first step).
    private static char[] xorChars(String string) {
        char[] toCharArray = string.toCharArray();
        // Only a one-character input gets this extra XOR, before the per-position pass in
        // decodeString.
        if (toCharArray.length == 1)
        toCharArray[0] ^= 0x5e;
        return toCharArray;
    }
    
    // Decodes an obfuscated string literal (second step).
    private static String decodeString(char[] charArray) {
        char[] chars = charArray;
        int length = (chars = charArray).length;
        // Works on the passed array in place. The key is picked by index modulo 5, so the pattern
        // repeats every five characters.
        for (int i = 0; length > i; ++i) {
            chars[i] ^= ((i % 5 == 0) ? 107 :
                    ((i % 5 == 1) ? 123 :
                            ((i % 5 == 2) ? 33 :
                                    (i % 5 == 3) ? 10 : 94)));
        }
        return new String(chars).intern();
    }
    
    /**
     * An XML element node that holds either a text value or a list of child nodes. The varargs
     * constructor creates a mutable child list that ResourceResponse appends to. The value
     * constructor's list is unmodifiable, so adding children to a value node throws
     * UnsupportedOperationException.
     */
    private class ResourceProperty {
        
        private final String name;
        
        private final String value;
        
        private final List<ResourceProperty> children;
        
        /**
         * With no varargs given, the array is empty. An explicit null is skipped, and the elements
         * are copied into a fresh ArrayList so later appends are allowed.
         */
        protected ResourceProperty(String name, ResourceProperty... children) {
            this.name = name;
            this.value = null;
            this.children = new ArrayList<>();
            if (children != null) {
                this.children.addAll(Arrays.asList(children));
            }
        }
        
        protected ResourceProperty(String name, String value) {
            this.name = name;
            this.value = value;
            this.children = Collections.unmodifiableList(Collections.<ResourceProperty>emptyList());
        }
        
        /**
         * An empty node is written as a single empty element (type 2). Otherwise the node is
         * written as an open tag, its content, and a close tag. When loopBreakFlag is set, an
         * empty node is followed by an open and close pair as well.
         */
        public void write(String indent, XMLWriter writer) {
            if (isEmpty()) {
                writer.writeElement(indent, name, 2);
                if (!loopBreakFlag) {
                    return;
                }
                
            }
            writer.writeElement(indent, name, 0);
            writeContent(indent, writer);
            writer.writeElement(indent, name, 1);
        }
        
        protected boolean isEmpty() {
            // A non-null value always counts as content. A node with a null value is empty only
            // when it has no children.
            return (value == null) ? children.isEmpty() : false;
        }
        
        protected void writeContent(String indent, XMLWriter writer) {
            
            boolean b = loopBreakFlag;
            // The text value is written, and the method returns without visiting children, since
            // value nodes have none. When loopBreakFlag is set, the method goes on to the children
            // but stops after the first one.
            if (value != null) {
                writer.writeText(value);
                if (!b) {
                    return;
                }
            }
            for (ResourceProperty property : children) {
                property.write(indent, writer);
                if (b) {
                    break;
                }
            }
        }
    }
    
    /**
     * One multistatus response entry. href is replaced by updateHref for collections, props is the
     * container that every property setter appends to, and status stays null until status() is
     * called.
     */
    private class ResourceResponse {
        
        private static final String SEPARATOR = "";
        
        private ResourceProperty href;
        
        private ResourceProperty props;
        
        private ResourceProperty status;
        
        /**
         * Names and patterns used by position. By use: 5 is the href element, 15 the prop
         * container, 17 and 18 the wrapper elements, 9 status, 10 and 11 resourcetype and its
         * collection marker, 1 and 14 date patterns, 3 the time zone id, and 7 and 8 the ETag
         * formats.
         */
        private static final String[] decodedStrings = new String[]{
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
                decodeString(toXorChars("")),
        };
        
        private ResourceResponse(URI href) {
            // toASCIIString escapes any non-ASCII characters, so the href text is ASCII only.
            this.href = new ResourceProperty(decodedStrings[5], href.toASCIIString());
            props = new ResourceProperty(decodedStrings[15]);
        }
        
        /**
         * Adds an href child inside props. It does not replace the href field written at the top
         * of the entry.
         */
        public void href(URI href) {
            addProperty(decodedStrings[5], href.toASCIIString());
        }
        
        public void status(int status) {
            // Replaces any earlier status node. The code is turned into text by Status.valueOf.
            this.status = new ResourceProperty(decodedStrings[9], Status.valueOf(status));
        }
        
        /**
         * A file gets an empty resourcetype element, and a collection gets one holding the marker
         * child. Each call appends a new resourcetype node to props, then adjusts the href for
         * collections.
         */
        public void collection(boolean isCollection) {
            ResourceProperty resourceTypeProp = new ResourceProperty(decodedStrings[10]);
            if (isCollection)
                resourceTypeProp.children.add(new ResourceProperty(decodedStrings[11]));
            props.children.add(resourceTypeProp);
            updateHref(isCollection);
        }
        
        public void creationDate(Date date) {
            // A null date gives a null value, which is written as an empty element, as
            // resourcePropname relies on.
            addProperty(decodedStrings[2], date != null ? formatDate(date, decodedStrings[1]) : null);
        }
        
        public void lastModified(Date date) {
            addProperty(decodedStrings[13], date != null ? formatDate(date, decodedStrings[14]) : null);
        }
        
        public void displayName(String displayName) {
            addProperty(decodedStrings[16], displayName);
        }
        
        public void contentType(String contentType) {
            addProperty(decodedStrings[0], contentType);
        }
        
        /**
         * Takes a boxed Long so null can mean no value, giving an empty element.
         */
        public void contentLength(Long length) {
            addProperty(decodedStrings[4], length != null ? String.valueOf(length) : null);
        }
        
        public void contentLanguage(String contentLanguage) {
            addProperty(decodedStrings[12], contentLanguage);
        }
        
        public void eTag(Date lastModifiedDate) {
            // Combines the hash of the href text with Date.hashCode, which comes from the
            // millisecond time, so the tag changes when either the path or the modification time
            // changes. The date must not be null.
            String eTag = (href != null) ? String.format(decodedStrings[8], href.value.hashCode(), lastModifiedDate.hashCode()) : String.format(decodedStrings[7], lastModifiedDate.hashCode());
            addProperty(decodedStrings[6], eTag);
        }
        
        /**
         * Element order is: entry wrapper, href, then the element at index 18 holding props,
         * followed by status if one was set, and finally the closing tags in reverse order.
         */
        public void write(XMLWriter writer, final String indent) {
            writer.writeElement(indent, decodedStrings[17], 0);
            href.write(indent, writer);
            
            writer.writeElement(indent, decodedStrings[18], 0);
            props.write(indent, writer);
            
            if (status != null) {
                status.write(indent, writer);
            }
            writer.writeElement(indent, decodedStrings[18], 1);
            
            writer.writeElement(indent, decodedStrings[17], 1);
            
        }
        
        private void addProperty(String name, String value) {
            // Appends without checking for duplicates, so setting the same property twice writes
            // it twice.
            props.children.add(new ResourceProperty(name, value));
        }
        
        private void updateHref(boolean isCollection) {
            String hrefValue = href.value;
            // Only collections are changed, and only when the href does not already end with
            // SEPARATOR, so repeated calls do not append it twice.
            if (isCollection && !hrefValue.endsWith(SEPARATOR)) {
                href = new ResourceProperty(decodedStrings[5], hrefValue + SEPARATOR);
            }
        }
        
        private String formatDate(Date date, String pattern) {
            // A new formatter is made on each call because SimpleDateFormat instances are not safe
            // to share between threads. The English locale fixes day and month names, and the time
            // zone comes from index 3.
            DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone(decodedStrings[3]));
            String formattedDate = dateFormat.format(date);
            return formattedDate;
        }
        
        // Decodes an obfuscated string literal (first step).
        private static char[] toXorChars(String string) {
            char[] toCharArray = string.toCharArray();
            if (toCharArray.length == 1)
            toCharArray[0] ^= 91;
            return toCharArray;
        }
        
        // Decodes an obfuscated string literal (second step).
        private static String decodeString(char[] charArray) {
            char[] chars = charArray;
            // Mutates the array in place with a five-position repeating key, then interns the
            // result.
            int length = (chars = charArray).length;
            for (int i = 0; length > i; ++i) {
                chars[i] ^= ((i % 5 == 0) ? 110 :
                        ((i % 5 == 1) ? 30 :
                                ((i % 5 == 2) ? 86 :
                                        (i % 5 == 3) ? 43 : 91)));
            }
            return new String(chars).intern();
        }
    }


}
