/*
 * Builds a multipart HTTP request body. Each form parameter, file or byte array becomes its own
 * MimeMessage part. Every part gets a header that carries a name attribute and, for file and byte
 * parts, a filename attribute. File and byte parts also get a header with the MIME type looked up
 * from a file name, plus a second header whose value depends on that type's primary type. Each
 * part builder ends in addPart2, which appends the part to the inherited parts list. When no
 * boundary exists yet, addPart2 also installs the request-level header with a boundary attribute.
 */
package com.elrorio.inet;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class MultipartMessage extends HttpRequest {
    /**
     * sendFile sets this to true, and sendFileContents and sendBytes set it to false, so it
     * reflects only the latest of those three calls. appendParameter and addParameter leave it
     * unchanged.
     */
    private boolean fileBacked = false;
    public static final String defaultContentType = decode(prepare(""));
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * The URL and strings[13] go to the HttpRequest constructor, and the request type is then set.
     * A MimeException from that step is rethrown as WrappedException with the same message.
     */
    public MultipartMessage(String url) throws WrappedException {
        super(url, strings[13]);
        try {
            setContentType(strings[1]);
        } catch (MimeException e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    /**
     * A text part gets a name attribute only when key is non-empty. A null key throws
     * NullPointerException from key.length(). A MimeException is caught and dropped, and a
     * WrappedException from addPart2 is only printed, so neither reaches the caller.
     */
    @Override
    public void appendParameter(String key, String value) {
        try {
            MimeMessage message = new MimeMessage();
            MimeHeader header =
                    new MimeHeader(strings[10],
                            strings[8]);
            header.setFolding(false);
            // Header folding is switched off first, so the attributes added below stay on a single
            // header line.
            if (key.length() > 0) {
                MimeHeaderAttr nameAttr =
                        new MimeHeaderAttr(strings[4], "" + key + "");
                header.addAttribute(nameAttr);
            }
            message.addReplaceHeader(header);
            message.setBody(value);
            addPart2(message);
        } catch (MimeException e) {
        } catch (WrappedException wrapped) {
            wrapped.printStackTrace();
        }
    }

    @Override
    public void addParameter(NameValuePair parameter) {
        // Every name/value pair becomes its own part through appendParameter. The pair is never
        // stored as a plain query parameter here.
        appendParameter(parameter.getName(), parameter.getValue());
    }

    /**
     * Returns the fileBacked flag: true only when sendFile was the most recent file or bytes call.
     */
    public boolean randomSuffix() {
        return fileBacked;
    }

    /**
     * The part body is attached with setBodyAsFile, so the file contents are not read in this
     * method. The filename attribute falls back to file.getName() when remoteName is empty. The
     * MIME type is looked up from the file's own name, not from remoteName.
     */
    public void sendFile(String name, String remoteName, File file)
            throws WrappedException {
        fileBacked = true;
        MimeMessage message = null;
        try {
            message = new MimeMessage();
            MimeHeader header =
                    new MimeHeader(strings[10],
                            strings[8]);
            header.setFolding(false);
            if (name.length() > 0) {
                MimeHeaderAttr nameAttr =
                        new MimeHeaderAttr(strings[4], "" + name + "");
                header.addAttribute(nameAttr);
            }
            MimeHeaderAttr fileNameAttr =
                    new MimeHeaderAttr(strings[9],
                            ((remoteName.length() == 0) ?
                                    "" + file.getName() + "" :
                                    "" + remoteName + ""));
            header.addAttribute(fileNameAttr);
            message.addReplaceHeader(header);
            MimetypesFileTypeMap fileTypeMap =
                    new MimetypesFileTypeMap();
            String contentType =
                    fileTypeMap.getContentType(file.getName());
            // strings[7] is the fallback type used when the file-type map returns null.
            if (contentType == null) {
                contentType = strings[7];
            }
            message.addReplaceHeader(new MimeHeader(strings[2],
                    contentType));
            // Parsing the type decides the second header. A primary type equal to strings[11]
            // selects strings[12], and any other primary type selects strings[6]. A parse failure
            // is caught below and also selects strings[12].
            MimeType mimeType = new MimeType(contentType);
            String primaryType = mimeType.getPrimaryType();
            if ((primaryType != null) &&
                    (primaryType.equals(strings[11]))) {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[12]));
            } else {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[6]));
            }
        } catch (MimeTypeParseException me) {
            try {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[12]));
            } catch (MimeException e) {
                throw new WrappedException(e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
        // This runs after the try block, so the body is attached even when the parse-failure path
        // chose the encoding header.
        message.setBodyAsFile(file);
        addPart2(message);
    }

    /**
     * Unlike sendFile, this method reads the whole file into memory first and then builds the same
     * headers. The finally block closes the stream on every path and ignores any error from close.
     */
    public void sendFileContents(String name, String remoteName,
                                 File file) throws WrappedException {
        fileBacked = false;
        MimeMessage message = null;
        byte[] content = null;
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            // The stream is read in 2048-byte chunks until read returns -1. For example, a
            // 5000-byte file is read as 2048, 2048 and 904 bytes.
            byte[] contentsBuffer = new byte[2048];
            int read = 0;
            ByteArrayOutputStream contentsStream =
                    new ByteArrayOutputStream();
            while ((read = inStream.read(contentsBuffer)) != -1) {
                contentsStream.write(contentsBuffer, 0, read);
            }
            content = contentsStream.toByteArray();
            message = new MimeMessage();
            MimeHeader header =
                    new MimeHeader(strings[10],
                            strings[8]);
            header.setFolding(false);
            if (name.length() > 0) {
                MimeHeaderAttr nameAttr =
                        new MimeHeaderAttr(strings[4], "" + name + "");
                header.addAttribute(nameAttr);
            }
            MimeHeaderAttr fileNameAttr =
                    new MimeHeaderAttr(strings[9],
                            ((remoteName.length() == 0) ?
                                    "" + file.getName() + "" :
                                    "" + remoteName + ""));
            header.addAttribute(fileNameAttr);
            message.addReplaceHeader(header);
            MimetypesFileTypeMap fileTypeMap =
                    new MimetypesFileTypeMap();
            String contentType =
                    fileTypeMap.getContentType(file.getName());
            if (contentType == null) {
                contentType = strings[7];
            }
            message.addReplaceHeader(new MimeHeader(strings[2],
                    contentType));
            MimeType mimeType = new MimeType(contentType);
            String primaryType = mimeType.getPrimaryType();
            if ((primaryType != null) &&
                    (primaryType.equals(strings[11]))) {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[12]));
            } else {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[6]));
            }
        } catch (MimeTypeParseException me) {
            try {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[12]));
            } catch (MimeException e) {
                throw new WrappedException(e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException target) {
                }
            }
        }
        // content is set before any MIME step can throw, so the body is the full file even after
        // the parse-failure path.
        message.setBody(content);
        addPart2(message);
    }

    /**
     * The filename attribute is always remoteName, even when it is empty, and the MIME type is
     * looked up from remoteName. A null byteArray is passed straight to setBody.
     */
    public void sendBytes(String name, String remoteName,
                          byte[] byteArray) throws WrappedException {
        fileBacked = false;
        MimeMessage message = null;
        try {
            message = new MimeMessage();
            MimeHeader header =
                    new MimeHeader(strings[10],
                            strings[8]);
            header.setFolding(false);
            if (name.length() > 0) {
                MimeHeaderAttr nameAttr =
                        new MimeHeaderAttr(strings[4], "" + name + "");
                header.addAttribute(nameAttr);
            }
            MimeHeaderAttr fileNameAttr =
                    new MimeHeaderAttr(strings[9],
                            "" + remoteName + "");
            header.addAttribute(fileNameAttr);
            message.addReplaceHeader(header);
            MimetypesFileTypeMap fileTypeMap =
                    new MimetypesFileTypeMap();
            String contentType = fileTypeMap.getContentType(remoteName);
            if (contentType == null) {
                contentType = strings[7];
            }
            message.addReplaceHeader(new MimeHeader(strings[2],
                    contentType));
            MimeType mimeType = new MimeType(contentType);
            String primaryType = mimeType.getPrimaryType();
            if ((primaryType != null) &&
                    (primaryType.equals(strings[11]))) {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[12]));
            } else {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[6]));
            }
        } catch (MimeTypeParseException me) {
            try {
                message.addReplaceHeader(new MimeHeader(
                        strings[5],
                        strings[12]));
            } catch (MimeException e) {
                throw new WrappedException(e.getMessage(), e);
            }
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
        message.setBody(byteArray);
        addPart2(message);
    }

    /**
     * Synchronized on the instance, so concurrent callers append parts one at a time and the
     * boundary header is created at most once per call sequence. The boundary is strings[0]
     * followed by the current time in milliseconds; a clock value of 123456 gives the prefix
     * followed by "123456".
     */
    private synchronized void addPart2(MimeMessage mm)
            throws WrappedException {
        try {
            parts.addElement(mm);
            String extBoundary = getBoundary();
            if (extBoundary == null) {
                extBoundary = new String(strings[0]) +
                        Long.toString(System.currentTimeMillis());
                MimeHeader newContentType =
                        new MimeHeader(strings[2],
                                strings[1]);
                MimeHeaderAttr boundary =
                        new MimeHeaderAttr(strings[3], extBoundary);
                newContentType.addAttribute(boundary);
                addReplaceHeader(newContentType);
                // The inherited contentType field is also assigned directly, so it matches the new
                // header value.
                contentType = new String(strings[1]);
            }
        } catch (MimeException me) {
            throw new WrappedException(me.getMessage(), me);
        }
    }

    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is XORed with 82 before decode.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 82);
        }
        return chars;
    }

    // Reverses the XOR encoding of a string constant.
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            char c = chars[index];
            int position = index % 5;
            // The five keys repeat in order. For example, index 8 is at position 3 and takes key
            // 60.
            int key = position == 0 ? 85 : (position == 1 ? 29 : (position == 2 ? 13 : (position == 3 ? 60 : 82)));
            chars[index] = (char) (c ^ key);
            ++index;
        }
        return new String(chars).intern();
    }

}
