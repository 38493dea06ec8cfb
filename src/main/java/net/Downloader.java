/*
 * Fetches a URL with a single HTTP GET and streams the response body into a file. open only stores
 * the URL, and every writeTo call makes a new connection.
 */
package net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** An HTTP GET whose body goes to a file; a failed connection or status throws. */
public class Downloader {

    private final String url;

    private Downloader(String url) {
        this.url = url;
    }

    public static Downloader open(String url) {
        return new Downloader(url);
    }

    public void writeTo(File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            // Any status other than 200 throws before the file is opened, so a file left by an
            // earlier download stays as it was.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("GET " + url + " answered " + status);
            }
            // Opening the output truncates the file, so an error during the copy leaves it partly
            // written.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
