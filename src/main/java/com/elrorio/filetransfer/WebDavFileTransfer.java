package com.elrorio.filetransfer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * A <code>FileTransfer</code> with a WebDAV server (RFC 4918) over HTTP or HTTPS. Paths are relative
 * to the URL the transfer is made with; a path starting with '/' starts at that URL.
 */
public class WebDavFileTransfer extends AbstractFileTransfer {
    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<propfind xmlns=\"DAV:\"><prop><resourcetype/><getcontentlength/><getlastmodified/></prop></propfind>";

    private URI base;
    private HttpClient client;
    private String proxyHost;
    private int proxyPort;

    public WebDavFileTransfer(String url, String username, String password) {
        super(username, password, 60000, 8);
        this.base = URI.create(url.endsWith("/") ? url : url + "/");
    }

    // ------------------------------------------------------------------ session

    public void connect() throws FileTransferException {
        HttpClient.Builder builder = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(Math.min(timeout, Integer.MAX_VALUE)))
                .followRedirects(HttpClient.Redirect.NORMAL);
        if (username != null) {
            builder.authenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(username, password == null ? new char[0] : password.toCharArray());
                }
            });
        }
        if (proxyHost != null) {
            // Proxy and credentials are read only here, so later changes apply at the next
            // connect.
            builder.proxy(ProxySelector.of(new InetSocketAddress(proxyHost, proxyPort)));
        }
        client = builder.build();
        // A PROPFIND on the base checks the URL and credentials before the connected event. client
        // is set first because request() needs it.
        properties("/", 0);
        fire(new FileTransferConnectedEvent(this, getHostname()));
    }

    public void disconnect() {
        if (client != null) {
            // Only the reference is dropped. A second disconnect fires no event.
            client = null;
            fire(new FileTransferDisconnectedEvent(this, getHostname()));
        }
    }

    public boolean isConnected() {
        return client != null;
    }

    public void interrupt() {
        // Only sets the flag. walk, downloadInto, uploadDir and copy check it between entries or
        // chunks and stop without an error.
        interrupted = true;
    }

    public Object getImplementation() {
        return client;
    }

    // ------------------------------------------------------------------ directories

    public void setDir(String path) throws FileTransferException {
        String dir = asDirectory(resolve(path));
        Vector entry = properties(dir, 0);
        if (entry.isEmpty() || !((FileTransferRemoteFile) entry.firstElement()).isDirectory()) {
            throw new FileTransferException("Not a directory: " + dir);
        }
        // currentDir always ends in '/', which resolve relies on when it adds a relative path.
        currentDir = dir;
        fire(new FileTransferChangeDirEvent(this, currentDir));
    }

    public void setDirUp() throws FileTransferException {
        setDir(parentOf(currentDir));
    }

    public void makeDir(String path) throws FileTransferException {
        String dir = asDirectory(resolve(path));
        // An existing directory gets a status outside 201 and 200, so the call throws.
        expect(send(request(dir).method("MKCOL", HttpRequest.BodyPublishers.noBody())), 201, 200);
        fire(new FileTransferCreateDirEvent(this, nameOf(dir), dir));
    }

    public void makeDirRecursive(String path) throws FileTransferException {
        String dir = asDirectory(resolve(path));
        StringBuilder prefix = new StringBuilder("/");
        // "/a/b/c/" is checked level by level: /a/, /a/b/ and /a/b/c/. Each level costs a
        // PROPFIND, and each missing one also costs a MKCOL.
        for (String part : dir.split("/")) {
            if (part.length() == 0) {
                continue;
            }
            prefix.append(part).append('/');
            if (!exists(prefix.toString())) {
                makeDir(prefix.toString());
            }
        }
    }

    public void deleteDir(String path, boolean recursive) throws FileTransferException {
        String dir = asDirectory(resolve(path));
        // A Depth 1 answer holds the directory plus its children, so more than one entry means it
        // is not empty. A WebDAV DELETE on a collection removes all its members, so the recursive
        // case needs no walk.
        if (!recursive && properties(dir, 1).size() > 1) {
            throw new FileTransferException("Directory not empty: " + dir);
        }
        expect(send(request(dir).DELETE()), 204, 200);
        fire(new FileTransferDeleteDirEvent(this, nameOf(dir), dir));
    }

    public long getRecursiveDirectorySize(String path) {
        // totals[0] sums file sizes and totals[1] counts files. Directories add nothing, and each
        // call walks the whole tree.
        long[] totals = new long[2];
        walk(asDirectory(resolve(path)), totals);
        return totals[0];
    }

    public int getRecursiveDirectoryFileCount(String path) {
        long[] totals = new long[2];
        walk(asDirectory(resolve(path)), totals);
        // The cast keeps only the low 32 bits of the count.
        return (int) totals[1];
    }

    private void walk(String dir, long[] totals) {
        try {
            Enumeration entries = listing(dir, null).elements();
            while (entries.hasMoreElements() && !interrupted) {
                FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.nextElement();
                if (entry.isDirectory()) {
                    walk(dir + entry.getFilename() + "/", totals);
                } else {
                    totals[0] += entry.getFilesize();
                    totals[1]++;
                }
            }
        } catch (FileTransferException e) {
            // an unreadable directory adds nothing
        }
    }

    // ------------------------------------------------------------------ files

    public long getFilesize(String path) throws FileTransferException {
        return single(resolve(path)).getFilesize();
    }

    public Date getFileTimestamp(String path) throws FileTransferException {
        return single(resolve(path)).getFileDate();
    }

    /**
     * WebDAV keeps the modification time itself (a protected property): setting it fails.
     */
    public void setFileTimestamp(String path, Date date) throws FileTransferException {
        throw new FileTransferException("The server keeps the modification time of " + resolve(path));
    }

    public void deleteFile(String path) throws FileTransferException {
        String file = resolve(path);
        expect(send(request(file).DELETE()), 204, 200);
        fire(new FileTransferDeleteFileEvent(this, nameOf(file), file));
    }

    public void renameFile(String from, String to) throws FileTransferException {
        String source = resolve(from);
        String target = resolve(to);
        // Overwrite T lets MOVE replace an existing target. The status is 201 for a new target and
        // 204 for a replaced one.
        expect(send(request(source).header("Destination", uri(target).toString()).header("Overwrite", "T")
                .method("MOVE", HttpRequest.BodyPublishers.noBody())), 201, 204);
        fire(new FileTransferRenameFileEvent(this, source, target, currentDir));
    }

    public void download(OutputStream out, String remoteFile) throws FileTransferException {
        String file = resolve(remoteFile);
        long start = System.currentTimeMillis();
        long size = copy(get(file, 0), out, file);
        fire(new FileTransferDownloadEvent(this, nameOf(file), file, null, size, System.currentTimeMillis() - start, false));
    }

    public File download(String remoteFile) throws FileTransferException {
        return download(remoteFile, new File(localDir, nameOf(resolve(remoteFile))).getPath());
    }

    public void resumeDownload(String remoteFile, long offset) throws FileTransferException {
        download(remoteFile, new File(localDir, nameOf(resolve(remoteFile))).getPath(), offset);
    }

    protected File download(String remoteFile, String localFile, long offset) throws FileTransferException {
        String file = resolve(remoteFile);
        File target = new File(localFile);
        // A relative local name is placed under localDir.
        if (!target.isAbsolute()) {
            target = new File(localDir, localFile);
        }
        long start = System.currentTimeMillis();
        long size;
        // With a positive offset the local file is appended to, so it should already hold the
        // first offset bytes. Offset 0 truncates it.
        try (OutputStream out = new FileOutputStream(target, offset > 0)) {
            size = copy(get(file, offset), out, file);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        fire(new FileTransferDownloadEvent(this, nameOf(file), file, target.getAbsolutePath(), size,
                System.currentTimeMillis() - start, offset > 0));
        return target;
    }

    public void mdownload(String mask) throws FileTransferException {
        Enumeration entries = getDirListing(mask);
        Vector files = new Vector();
        while (entries.hasMoreElements()) {
            FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.nextElement();
            if (!entry.isDirectory()) {
                files.addElement(entry);
            }
        }
        mdownload(files.elements());
    }

    public void downloadDir(String remoteDir) throws FileTransferException {
        String dir = asDirectory(resolve(remoteDir));
        downloadInto(dir, new File(localDir, nameOf(dir)));
    }

    public void downloadDir(String remoteDir, int retries, boolean verifyChecksums) throws FileTransferException {
        downloadDir(remoteDir);
    }

    public void downloadDir(String remoteDir, int retries, boolean verifyChecksums, int threadCount)
            throws FileTransferException {
        downloadDir(remoteDir);
    }

    private void downloadInto(String dir, File target) throws FileTransferException {
        // The mkdirs result is not checked. An existing directory is fine.
        target.mkdirs();
        Enumeration entries = listing(dir, null).elements();
        while (entries.hasMoreElements() && !interrupted) {
            FileTransferRemoteFile entry = (FileTransferRemoteFile) entries.nextElement();
            if (entry.isDirectory()) {
                downloadInto(dir + entry.getFilename() + "/", new File(target, entry.getFilename()));
            } else {
                download(dir + entry.getFilename(), new File(target, entry.getFilename()).getPath());
            }
        }
    }

    public void upload(File localFile, String remoteFile, boolean append) throws FileTransferException {
        try {
            long start = System.currentTimeMillis();
            put(resolve(remoteFile), Files.readAllBytes(localFile.toPath()), append ? -1 : 0);
            fire(new FileTransferUploadEvent(this, nameOf(resolve(remoteFile)), resolve(remoteFile),
                    localFile.getAbsolutePath(), localFile.length(), System.currentTimeMillis() - start));
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(byte[] data, String remoteFile, boolean append) throws FileTransferException {
        // Unlike the file upload, this one fires no event.
        put(resolve(remoteFile), data, append ? -1 : 0);
    }

    public void resumeUpload(File localFile, long offset) throws FileTransferException {
        try {
            byte[] data = Files.readAllBytes(localFile.toPath());
            // With 100 local bytes and offset 40, the last 60 bytes are sent and put keeps the
            // first 40 remote bytes. An offset past the end sends nothing.
            byte[] rest = new byte[(int) Math.max(0, data.length - offset)];
            System.arraycopy(data, (int) Math.min(offset, data.length), rest, 0, rest.length);
            // The remote name is the local file's name in the current directory.
            put(resolve(localFile.getName()), rest, offset);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String uploadUnique(InputStream data, String remoteFile) throws FileTransferException {
        String name = remoteFile;
        // The suffix goes after any extension: with a.txt taken, the result is a.txt.1. The
        // returned name is the one given, not the resolved path.
        for (int i = 1; exists(resolve(name)); i++) {
            name = remoteFile + "." + i;
        }
        try {
            put(resolve(name), data.readAllBytes(), 0);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        return name;
    }

    public void uploadDir(File localDirectory, String remoteDir) throws FileTransferException {
        String dir = asDirectory(resolve(remoteDir));
        makeDirRecursive(dir);
        File[] entries = localDirectory.listFiles();
        // listFiles gives null for a path it cannot list, which uploads nothing.
        for (int i = 0; entries != null && i < entries.length && !interrupted; i++) {
            if (entries[i].isDirectory()) {
                uploadDir(entries[i], dir + entries[i].getName());
            } else {
                upload(entries[i], dir + entries[i].getName(), false);
            }
        }
    }

    public void uploadDir(File localDirectory, int overwriteMode, boolean resume, String remoteDir)
            throws FileTransferException {
        uploadDir(localDirectory, remoteDir);
    }

    public void uploadDir(File localDirectory, int overwriteMode, boolean resume, String remoteDir, int threadCount)
            throws FileTransferException {
        uploadDir(localDirectory, remoteDir);
    }

    public InputStream getInputStream(String remoteFile, long offset) throws FileTransferException {
        return get(resolve(remoteFile), offset);
    }

    /**
     * Returns a stream whose bytes are stored in the remote file, after its first <code>offset</code>
     * bytes (or after all of them when appending), once the stream is closed.
     */
    public OutputStream getOutputStream(final String remoteFile, final long offset, final boolean append) {
        // Nothing is sent until close. The whole content is held in memory, and each close sends a
        // PUT.
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                try {
                    put(resolve(remoteFile), toByteArray(), append ? -1 : offset);
                } catch (FileTransferException e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }

    // ------------------------------------------------------------------ local side and settings

    public String getHostname() {
        return base.getHost();
    }

    public void setHostname(String hostname) {
        // Only scheme, host, port and raw path are kept. User info, query and fragment are
        // dropped.
        base = URI.create(base.getScheme() + "://" + hostname + (base.getPort() > 0 ? ":" + base.getPort() : "")
                + base.getRawPath());
    }

    public int getPort() {
        // URI.getPort is -1 when no port is written, so the scheme's default is reported.
        return base.getPort() > 0 ? base.getPort() : ("https".equalsIgnoreCase(base.getScheme()) ? 443 : 80);
    }

    public void setPort(int port) {
        base = URI.create(base.getScheme() + "://" + base.getHost() + ":" + port + base.getRawPath());
    }

    public void setProxyHost(String hostname, int port) {
        proxyHost = hostname;
        proxyPort = port;
    }

    public void clearProxySettings() {
        // proxyPort is left as is. Only a non-null proxyHost turns the proxy on.
        proxyHost = null;
    }

    // ------------------------------------------------------------------ HTTP

    protected String resolve(String path) {
        // Paths are built from the root: a path starting with '/' is taken as given, any other is
        // added to currentDir. Empty and '.' parts are dropped, and '..' removes the last part but
        // never climbs above the base. With currentDir /docs/, "a/../b/./c" gives /docs/b/c. The
        // result has no trailing slash unless it is "/".
        String full = path.startsWith("/") ? path : currentDir + path;
        StringBuilder out = new StringBuilder();
        for (String part : full.split("/")) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                int cut = out.lastIndexOf("/");
                out.setLength(Math.max(cut, 0));
            } else {
                out.append('/').append(part);
            }
        }
        return out.length() == 0 ? "/" : out.toString();
    }

    private static String asDirectory(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private static String parentOf(String dir) {
        // "/a/b/" gives "/a/" and "/a/" gives "/". The parent of "/" is "/".
        String trimmed = dir.endsWith("/") && dir.length() > 1 ? dir.substring(0, dir.length() - 1) : dir;
        int cut = trimmed.lastIndexOf('/');
        return cut <= 0 ? "/" : trimmed.substring(0, cut + 1);
    }

    private URI uri(String path) {
        StringBuilder encoded = new StringBuilder();
        for (String part : path.split("/", -1)) {
            // Each segment is encoded on its own and the leading slash is dropped. The result
            // stays relative to the base, and a ':' in a first segment cannot be read as a scheme.
            if (part.length() > 0) {
                encoded.append(encoded.length() > 0 ? "/" : "").append(encodeSegment(part));
            }
        }
        if (path.endsWith("/") && encoded.length() > 0) {
            encoded.append('/');
        }
        return base.resolve(encoded.toString());
    }

    private static String encodeSegment(String part) {
        StringBuilder sb = new StringBuilder();
        for (byte b : part.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff turns negative bytes into 128..255 before the test and the format.
            int c = b & 0xff;
            // Only ASCII letters, digits and "-._~" are kept. Every other UTF-8 byte is
            // percent-encoded: a space becomes %20, and 'ä' becomes %C3%A4.
            if (Character.isLetterOrDigit(c) && c < 128 || "-._~".indexOf(c) >= 0) {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }

    private HttpRequest.Builder request(String path) throws FileTransferException {
        if (client == null) {
            throw new FileTransferException("Not connected");
        }
        // Every request takes the same timeout, and a non-positive value throws here too.
        return HttpRequest.newBuilder(uri(path)).timeout(Duration.ofMillis(Math.min(timeout, Integer.MAX_VALUE)));
    }

    private HttpResponse<byte[]> send(HttpRequest.Builder request) throws FileTransferException {
        HttpRequest built = request.build();
        if (debug) {
            debugStream.println(built.method() + " " + built.uri());
        }
        try {
            HttpResponse<byte[]> response = client.send(built, HttpResponse.BodyHandlers.ofByteArray());
            if (debug) {
                debugStream.println(response.statusCode());
            }
            return response;
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    private static void expect(HttpResponse<byte[]> response, int... codes) throws FileTransferException {
        for (int code : codes) {
            if (response.statusCode() == code) {
                return;
            }
        }
        // Any other status throws, including a redirect that was not followed.
        throw new FileTransferException(response.statusCode() + " " + response.uri());
    }

    private boolean exists(String path) throws FileTransferException {
        // Any status other than 207 counts as absent, including 401, 403 and 500. Only I/O errors
        // throw.
        return send(request(path).method("PROPFIND", HttpRequest.BodyPublishers.ofString(PROPFIND_BODY))
                .header("Depth", "0")).statusCode() == 207;
    }

    private InputStream get(String file, long offset) throws FileTransferException {
        HttpRequest.Builder get = request(file).GET();
        if (offset > 0) {
            get.header("Range", "bytes=" + offset + "-");
        }
        HttpResponse<byte[]> response = send(get);
        expect(response, 200, 206);
        byte[] body = response.body();
        // A server may ignore Range and answer 200 with the full body. The first offset bytes are
        // then cut here. With offset 100 and a 250-byte body, the last 150 remain. An offset past
        // the end gives an empty stream.
        if (offset > 0 && response.statusCode() == 200) {
            body = java.util.Arrays.copyOfRange(body, (int) Math.min(offset, body.length), body.length);
        }
        return new ByteArrayInputStream(body);
    }

    // offset 0 replaces the file, -1 appends to it, any other keeps that many of its bytes first
    private void put(String file, byte[] data, long offset) throws FileTransferException {
        byte[] content = data;
        if (offset != 0 && exists(file)) {
            byte[] old = send(request(file).GET()).body();
            int keep = offset < 0 ? old.length : (int) Math.min(offset, old.length);
            content = new byte[keep + data.length];
            System.arraycopy(old, 0, content, 0, keep);
            System.arraycopy(data, 0, content, keep, data.length);
        }
        expect(send(request(file).PUT(HttpRequest.BodyPublishers.ofByteArray(content))), 201, 204, 200);
    }

    private long copy(InputStream in, OutputStream out, String file) throws FileTransferException {
        long total = 0;
        // The buffer size is blockTransferSize KiB, and never less than 1 KiB.
        byte[] buffer = new byte[Math.max(1, blockTransferSize) * 1024];
        try {
            // An interrupted copy returns the bytes written so far. out is flushed but left open
            // for its owner.
            for (int n; (n = in.read(buffer)) != -1 && !interrupted; ) {
                out.write(buffer, 0, n);
                total += n;
                fire(new FileTransferProgressEvent(this, nameOf(file), file, 1, n, total, total));
            }
            out.flush();
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        return total;
    }

    private FileTransferRemoteFile single(String path) throws FileTransferException {
        Vector entries = properties(path, 0);
        if (entries.isEmpty()) {
            throw new FileTransferException("No such file: " + path);
        }
        return (FileTransferRemoteFile) entries.firstElement();
    }

    protected Vector listing(String dir, String mask) throws FileTransferException {
        Vector all = properties(asDirectory(dir), 1);
        Vector entries = new Vector();
        // Index 0 is skipped as the directory itself, so only its children are returned.
        for (int i = 1; i < all.size(); i++) {
            FileTransferRemoteFile entry = (FileTransferRemoteFile) all.elementAt(i);
            // The mask is a regular expression that must match the whole name. "*.txt" is not a
            // valid pattern, while ".*\\.txt" is. A null mask keeps every entry.
            if (mask == null || entry.getFilename().matches(mask)) {
                entries.addElement(entry);
            }
        }
        return entries;
    }

    // the entries of a PROPFIND answer, the resource itself first
    private Vector properties(String path, int depth) throws FileTransferException {
        HttpResponse<byte[]> response = send(request(path)
                .method("PROPFIND", HttpRequest.BodyPublishers.ofString(PROPFIND_BODY))
                .header("Depth", Integer.toString(depth))
                .header("Content-Type", "application/xml; charset=utf-8"));
        expect(response, 207);
        Vector entries = new Vector();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Any DOCTYPE makes parsing fail, so no entity declarations are processed. A parser
            // that lacks this feature also ends in the FileTransferException below.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(response.body()));
            // The lookup is by namespace, so elements match whatever prefix the server uses.
            NodeList responses = doc.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element item = (Element) responses.item(i);
                // URLDecoder turns '+' into a space, so a literal '+' is escaped first to survive.
                // "a+b%20c" becomes "a+b c".
                String href = URLDecoder.decode(text(item, "href").replace("+", "%2B"), "UTF-8");
                FileTransferRemoteFile entry = new FileTransferRemoteFile();
                entry.setFilename(nameOf(href));
                entry.setDirectory(item.getElementsByTagNameNS(DAV, "collection").getLength() > 0);
                String length = text(item, "getcontentlength");
                // A missing length, as on most directories, reads as 0.
                entry.setFilesize(length.length() > 0 ? Long.parseLong(length.trim()) : 0);
                String modified = text(item, "getlastmodified");
                if (modified.length() > 0) {
                    // The date format uses Locale.US so English day and month names parse under
                    // any default locale. One unparsable date fails the whole listing.
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                    entry.setFileDate(format.parse(modified.trim()));
                }
                entries.addElement(entry);
            }
        } catch (Exception e) {
            // A parse, number or date error in any entry fails the whole call.
            throw new FileTransferException(e.getMessage(), e);
        }
        return entries;
    }

    private static String text(Element item, String name) {
        NodeList nodes = item.getElementsByTagNameNS(DAV, name);
        // Only the first match counts. A missing element gives "", which callers treat as absent.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }
}
