// Stand-in for the object-storage service that the OSS SDK talks to: an HTTPS server on loopback that keeps each
// object as the file <root>/<key> (CNAME style: the path is /<key>, no bucket in host or path) and answers the
// SDK's calls: PUT, HEAD, GET (ranged or whole) and the three calls of a multipart upload. An image rule such as
// "@50h" at the end of a key serves the image as it is. Its TLS key is the key store the JVM trusts.
package com.velravik.oss.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ObjectStorageServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    private final File root;
    // The parts of each running multipart upload, by upload id and part number.
    private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    public ObjectStorageServer(File root) {
        this.root = root;
    }

    /** Starts serving and returns the host, localhost:port. */
    public String start() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(this);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.start(InetAddress.getLoopbackAddress(), 0);
        return "localhost:" + server.getPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String key = String.join("/", url.pathSegments()).replaceFirst("@\\d+h$", "");
        File file = new File(root, key);
        String uploadId = url.queryParameter("uploadId");
        try {
            switch (request.getMethod()) {
                case "PUT":
                    byte[] data = request.getBody().readByteArray();
                    if (uploadId != null) {
                        uploads.get(uploadId).put(Integer.valueOf(url.queryParameter("partNumber")), data);
                    } else {
                        file.getParentFile().mkdirs();
                        Files.write(file.toPath(), data);
                    }
                    return new MockResponse().setHeader("ETag", etag(data));
                case "POST":
                    if (uploadId == null) {
                        uploadId = UUID.randomUUID().toString();
                        uploads.put(uploadId, new ConcurrentSkipListMap<Integer, byte[]>());
                        return xml("<InitiateMultipartUploadResult><Key>" + key + "</Key><UploadId>" + uploadId
                                + "</UploadId></InitiateMultipartUploadResult>");
                    }
                    Buffer whole = new Buffer();
                    for (byte[] part : uploads.remove(uploadId).values()) {
                        whole.write(part);
                    }
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), whole.readByteArray());
                    // The completed object's ETag is taken from the key, not derived from the
                    // uploaded parts as the real service does.
                    return xml("<CompleteMultipartUploadResult><Key>" + key + "</Key><ETag>" + etag(key.getBytes())
                            + "</ETag></CompleteMultipartUploadResult>");
                case "DELETE":
                    uploads.remove(uploadId);
                    return new MockResponse().setResponseCode(204);
                default:
                    return read(request, file);
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    // HEAD and GET: the whole object, or with "Range: bytes=a-b" the bytes a to b.
    private MockResponse read(RecordedRequest request, File file) throws IOException {
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        long total = file.length();
        if (request.getMethod().equals("HEAD")) {
            return new MockResponse().setHeader("Content-Length", total);
        }
        String range = request.getHeader("Range");
        if (range == null) {
            return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
        }
        String[] ends = range.substring("bytes=".length()).split("-");
        long start = Long.parseLong(ends[0]);
        long end = ends.length > 1 ? Long.parseLong(ends[1]) : total - 1;
        byte[] slice = new byte[(int) (end - start + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            in.readFully(slice);
        }
        return new MockResponse().setResponseCode(206).setHeader("Content-Range",
                "bytes " + start + "-" + end + "/" + total).setBody(new Buffer().write(slice));
    }

    private static MockResponse xml(String body) {
        return new MockResponse().setHeader("Content-Type", "application/xml").setBody(body);
    }

    private static String etag(byte[] data) {
        // The real service gives a simple upload the hex MD5 of its content as ETag. This stub
        // uses Arrays.hashCode instead.
        return "\"" + Integer.toHexString(Arrays.hashCode(data)) + "\"";
    }
}
