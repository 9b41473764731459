package com.elrorio.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WebDavFileTransferTest {

    private HttpServer server;
    private final Map<String, byte[]> resources = Collections.synchronizedMap(new TreeMap<String, byte[]>());
    private WebDavFileTransfer transfer;

    @Before
    public void startPeer() throws Exception {
        resources.put("/dav/", null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/dav/", this::serve);
        server.start();
        transfer = new WebDavFileTransfer("http://127.0.0.1:" + server.getAddress().getPort() + "/dav", null, null);
        transfer.setTimeout(5000);
    }

    @After
    public void stopPeer() {
        server.stop(0);
    }

    @Test(timeout = 20000)
    public void uploadListDownloadRenameAndDelete() throws Exception {
        transfer.connect();
        transfer.makeDir("reports");
        transfer.setDir("reports");
        assertEquals("/reports/", transfer.getDir());

        byte[] content = "quarterly figures".getBytes(StandardCharsets.UTF_8);
        transfer.upload(content, "q1 report.txt");
        List listing = Collections.list(transfer.getDirListing());
        assertEquals(1, listing.size());
        FileTransferRemoteFile entry = (FileTransferRemoteFile) listing.get(0);
        assertEquals("q1 report.txt", entry.getFilename());
        assertEquals(content.length, entry.getFilesize());
        assertFalse(entry.isDirectory());

        ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
        transfer.download(downloaded, "q1 report.txt");
        assertArrayEquals(content, downloaded.toByteArray());

        transfer.upload(" and more".getBytes(StandardCharsets.UTF_8), "q1 report.txt", true);
        assertEquals("quarterly figures and more", new String(resources.get("/dav/reports/q1%20report.txt"), StandardCharsets.UTF_8));

        transfer.renameFile("q1 report.txt", "/archive.txt");
        assertTrue(resources.containsKey("/dav/archive.txt"));
        transfer.setDirUp();
        transfer.deleteFile("archive.txt");
        transfer.deleteDir("reports");
        assertEquals(Collections.singleton("/dav/"), resources.keySet());
    }

    @Test(timeout = 20000)
    public void missingDirectoryIsRefused() throws Exception {
        transfer.connect();
        try {
            transfer.setDir("nowhere");
            fail("changed into a missing directory");
        } catch (FileTransferException expected) {
            assertEquals("/", transfer.getDir());
        }
    }

    // an in-memory WebDAV peer: PROPFIND, MKCOL, PUT, GET, MOVE and DELETE
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status;
        byte[] answer = new byte[0];
        if (method.equals("PROPFIND")) {
            String key = resources.containsKey(path) ? path : resources.containsKey(path + "/") ? path + "/" : null;
            status = key == null ? 404 : 207;
            if (key != null) {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
                synchronized (resources) {
                    for (Map.Entry<String, byte[]> r : resources.entrySet()) {
                        String child = r.getKey().substring(Math.min(key.length(), r.getKey().length()));
                        boolean self = r.getKey().equals(key);
                        boolean direct = r.getKey().startsWith(key) && !self && child.replaceFirst("/$", "").indexOf('/') < 0;
                        if (self || "1".equals(exchange.getRequestHeaders().getFirst("Depth")) && direct) {
                            xml.append("<D:response><D:href>").append(r.getKey()).append("</D:href><D:propstat><D:prop>")
                                    .append(r.getValue() == null ? "<D:resourcetype><D:collection/></D:resourcetype>"
                                            : "<D:resourcetype/><D:getcontentlength>" + r.getValue().length + "</D:getcontentlength>")
                                    .append("</D:prop></D:propstat></D:response>");
                        }
                    }
                }
                answer = xml.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
            }
        } else if (method.equals("MKCOL")) {
            resources.put(path, null);
            status = 201;
        } else if (method.equals("PUT")) {
            resources.put(path, body);
            status = 201;
        } else if (method.equals("GET")) {
            answer = resources.get(path);
            status = answer == null ? 404 : 200;
        } else if (method.equals("MOVE")) {
            resources.put(URI.create(exchange.getRequestHeaders().getFirst("Destination")).getRawPath(), resources.remove(path));
            status = 201;
        } else if (method.equals("DELETE")) {
            synchronized (resources) {
                resources.keySet().removeIf(key -> key.startsWith(path));
            }
            status = 204;
        } else {
            status = 405;
        }
        exchange.sendResponseHeaders(status, answer == null || answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null && answer.length > 0) {
                out.write(answer);
            }
        }
    }
}
