package cn.com.broadlink.blletasync;

import cn.com.broadlink.base.BLFileStorageUtils;
import cn.com.broadlink.base.BLFileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads IR code files into the SDK's IR code folder, under the name BLFileUtils gives the URL.
 */
final class UrlDownloader {

    private static final int TIMEOUT = 15000;

    private UrlDownloader() {

    }

    /**
     * Creates the IR code folder when it is missing.
     */
    static void prepare() {
        new File(BLFileStorageUtils.mIRCodeScriptPath).mkdirs();
    }

    /**
     * Returns the HTTP status, 200 once the file is stored, or -1 when the request fails.
     */
    static int download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                File file = new File(BLFileStorageUtils.mIRCodeScriptPath, BLFileUtils.getFileNameByUrlNew(url));
                try (InputStream in = conn.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return code;
        } catch (Exception e) {
            return -1;
        }
    }
}
