/*
 * Singleton that holds the app's remote configuration as a map parsed from JSON. init copies a
 * bundled asset into the app's files directory on first run, then decrypts and parses it. It then
 * starts refresh, which downloads the remote file to a temporary file on a background thread. If
 * that file parses, it replaces the local copy and the in-memory map is swapped on the main
 * thread. getConfigValue reads whichever map is current; the files on disk stay encrypted.
 */
package com.ht.commons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import json.JsonTextParser;
import net.Downloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import utils.AdLogger;
import utils.AdUtils;
import utils.ConfigValues;

public class Config {

    private static Config instance;
    public static synchronized Config getInstance() {
        if(instance == null) {
            instance = new Config();
        }
        return instance;
    }
    /**
     * Set only after a downloaded config has parsed successfully.
     */
    private Date lastRefreshed;

    private static String TAG = "RemoteConfig";
    /**
     * Null before init and whenever the local file fails to decrypt or parse.
     */
    private Map<String, Object> config = null;
    private boolean loaded = false;
    /**
     * Prevents overlapping downloads. The worker clears it in a finally block.
     */
    private boolean refreshing = false;
    private Context context;
    private String configUrl;
    String configFilePath;

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
            output.write(buffer, 0, n);
        }
    }

    /**
     * Reads the whole stream into memory and decrypts it in one doFinal call. The key is the bytes
     * of a fixed string, used with the provider's default mode and padding for "AES", and the
     * plaintext is decoded as UTF-8. Any read or cipher error returns null.
     */
    private String decrypt(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            while (true) {
                int readLength = in.read(buffer);

                if (readLength < 0) {
                    break;
                }

                bao.write(buffer, 0, readLength);
            }

            byte[] aesKey = "AES_KEY_16_BYTES".getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] result = cipher.doFinal(bao.toByteArray());
            bao.close();
            return new String(result, "utf-8");
        } catch (Exception e) {
            AdLogger.debug("decrypt config failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Any failure in decrypting, parsing or casting the root to a Map ends in the catch, so the
     * caller gets either a map or null.
     */
    private Map<String, Object> parseConfig(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            String json = this.decrypt(in);
            JsonTextParser parser = new JsonTextParser();
            return (Map<String, Object>) parser.parse(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns immediately if a download is already running. Otherwise the file is fetched and
     * parsed on a new thread.
     */
    private void refresh() {
        if(this.refreshing) {
            return;
        }
        this.refreshing = true;
        AdLogger.info(TAG, "do the real refreshing");

        Thread refreshThread = new Thread( new Runnable() {
            public void run() {
                // The temporary file sits in the same directory as the saved config, so the rename
                // below moves the file rather than copying it.
                String tmpPath = context.getFilesDir().getPath() + "/tmp_r_c_file";
                File tmpFile = new File(tmpPath);
                try {
                    if(tmpFile.exists() == false) {
                        tmpFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    Downloader.open(configUrl).writeTo(tmpFile);
                    final Map<String, Object> map = parseConfig(tmpPath);

                    // The saved file is replaced only by a download that decrypts and parses, so a
                    // bad download leaves the previous copy in use.
                    if (map != null) {
                        AdLogger.debug("download remote file succeed");
                        tmpFile.renameTo(new File(configFilePath));

                        // The map is swapped on the main thread, together with the refresh time.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                config = map;
                                lastRefreshed = new Date();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }  finally {
                    refreshing = false;
                }
            }
        });

        refreshThread.start();
    }

    /**
     * Runs once. loaded becomes true only after the local-file step, so an IOException leaves it
     * false and a later call tries again; a null parse result still counts as loaded.
     */
    public synchronized void init(Context context, String filename, String remoteConfigUrl) {
        if (this.loaded == true) {
            return;
        }
        this.context = context;
        this.configUrl = remoteConfigUrl;
        // Downloaded configs are renamed onto this same path, so after the first successful
        // refresh the bundled asset is no longer read.
        this.configFilePath = context.getFilesDir().getPath() + "/" + AdUtils.getConfigFileName(context);

        try {
            // copy the bundled config from assets on first run
            File localFile = new File(this.configFilePath);
            if (localFile.exists() == false) {
                InputStream in = context.getAssets().open(filename);
                localFile.createNewFile();
                FileOutputStream os = new FileOutputStream(localFile);
                this.copyStream(in, os);
                in.close();
                os.close();
            }

            config = parseConfig(this.configFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            AdLogger.info(TAG, "io exception happen when parse config file");
            return;
        }

        AdLogger.info(TAG, this.configUrl);

        this.loaded = true;
        refresh();
    }

    /**
     * Returns true for the first path that exists under the files directory and false for an empty
     * list. Errors on a path are ignored, including the one raised when init has not set context.
     */
    public boolean hasDownloadedFile(List<String> filepaths) {
        for (String filepath : filepaths) {
            try {
                String toCheck = context.getFilesDir().getPath() + "/" + filepath;
                if (new File(toCheck).exists()) {
                    AdLogger.info("CommonModel", "did exist: " + toCheck);
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Passes the current map to ConfigValues; the map may be null before init or after a failed
     * parse.
     */
    public int getConfigValue(int defaultValue, String...keys) {
        return ConfigValues.get(this.config, defaultValue, keys);
    }
}
