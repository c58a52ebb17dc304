// Stand-in for the com.danikula.videocache library (not served): a small local proxy on
// 127.0.0.1 that streams a remote file to the player while storing it in a cache folder.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The request path carries the URL-encoded origin URL. A file already cached is served from the
 * folder; otherwise the origin is fetched and its bytes go both to the player and to a temporary
 * file, which gets the cached name (md5 of the URL plus its extension) only when complete. Range
 * requests are not supported: every answer is the whole file.
 */
public class HttpProxyCacheServer {

    private static final String HOST = "127.0.0.1";
    private static final String TEMP_SUFFIX = ".download";

    private final File cacheDir;
    private final int maxCacheFilesCount;
    private final ServerSocket serverSocket;

    private HttpProxyCacheServer(File cacheDir, int maxCacheFilesCount) {
        this.cacheDir = cacheDir;
        this.maxCacheFilesCount = maxCacheFilesCount;
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName(HOST));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open the local proxy port", e);
        }
        Thread acceptor = new Thread(this::acceptLoop, "HttpProxyCacheServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The cached file's URI when cached, else the proxy address for the URL. */
    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        try {
            return "http://" + HOST + ":" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    /** Closes the local port; the accept loop then ends. */
    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private File getCacheFile(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        return new File(cacheDir, md5(url) + (ext.isEmpty() ? "" : "." + ext));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "HttpProxyCacheServer-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            String line;
            do {
                line = reader.readLine();
            } while (line != null && !line.isEmpty());
            String path = requestLine.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            OutputStream out = socket.getOutputStream();
            File file = getCacheFile(url);
            if (file.exists()) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                writeHeaders(out, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext), file.length());
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out, null);
                }
            } else {
                fetch(url, file, out);
            }
        } catch (IOException | RuntimeException e) {
            // The player closed the connection, the origin failed or the request was not a proxy
            // request; nothing more is sent. An exception left to this thread would end the app.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void fetch(String url, File file, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        File temp = null;
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                out.write("HTTP/1.0 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = conn.getContentLengthLong();
            writeHeaders(out, conn.getContentType(), length);
            temp = File.createTempFile(file.getName(), TEMP_SUFFIX, cacheDir);
            try (InputStream in = conn.getInputStream(); OutputStream fileOut = new FileOutputStream(temp)) {
                copy(in, out, fileOut);
            }
            if ((length < 0 || temp.length() == length) && temp.renameTo(file)) {
                trim();
            }
        } finally {
            // After a successful rename the temporary file no longer exists.
            if (temp != null) {
                temp.delete();
            }
            conn.disconnect();
        }
    }

    private static void writeHeaders(OutputStream out, String contentType, long length) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.0 200 OK\r\n");
        if (contentType != null) {
            sb.append("Content-Type: ").append(contentType).append("\r\n");
        }
        if (length >= 0) {
            sb.append("Content-Length: ").append(length).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void copy(InputStream in, OutputStream out, OutputStream copyTo) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (copyTo != null) {
                copyTo.write(buffer, 0, n);
            }
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Keeps at most maxCacheFilesCount finished files, deleting the oldest by lastModified. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles((dir, name) -> !name.endsWith(TEMP_SUFFIX));
        if (files == null || files.length <= maxCacheFilesCount) {
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < list.size() - maxCacheFilesCount; i++) {
            list.get(i).delete();
        }
    }

    public static class Builder {

        private File cacheDirectory;
        private int maxCacheFilesCount = Integer.MAX_VALUE;

        public Builder(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheFilesCount(int count) {
            maxCacheFilesCount = count;
            return this;
        }

        public Builder cacheDirectory(File dir) {
            cacheDirectory = dir;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory, maxCacheFilesCount);
        }
    }
}
