/*
 * Queues file downloads with the Android DownloadManager. getInstance lazily builds one shared
 * instance under the class lock. enqueueDownload percent-encodes the URL through encodeUrl,
 * restricts the transfer to Wi-Fi without roaming, and guesses the MIME type from the URL's
 * extension. It saves the file under the public Download directory, with the given title as the
 * file name.
 */
package com.umeng.fb.example.proguard;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadUtil {
    private static DownloadUtil instance = null;
    private static String downloadDir = "/Download/";

    private DownloadUtil() {
    }

    public static DownloadUtil getInstance() {
        synchronized (DownloadUtil.class) {
            if (instance == null) {
                instance = new DownloadUtil();
            }
        }
        return instance;
    }

    /**
     * 获取下载链接MimeType, 入队下载
     */
    public long enqueueDownload(Context context, DownloadManager manager, String url, String title) {
        Log.i("DownloadUtil", "url = " + url);

        Uri uri = Uri.parse(encodeUrl(url));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        MimeTypeMap typeMap = MimeTypeMap.getSingleton();
        // Null when the extension is empty or unknown to MimeTypeMap.
        String mimeType = typeMap.getMimeTypeFromExtension(extension);
        Log.i("DownloadUtil", "type = " + mimeType);
        request.setMimeType(mimeType);
        request.setDestinationInExternalPublicDir(downloadDir, title);
        // Returns the DownloadManager id of the queued request, which identifies it in later
        // queries.
        return manager.enqueue(request);
    }

    /**
     * 编码下载链接
     */
    public String encodeUrl(String url) {
        // 中文编码
        String[] urls = url.split("/");
        // urls[0], the scheme such as "http:", is kept; later segments, host included, are
        // GB2312-encoded and rejoined with "/", with the port colon and the query's "?", "=" and
        // "&" put back. split drops trailing empty segments, so a trailing slash is lost.
        for (int i = 1; i < urls.length; i++) {
            try {
                urls[i] = URLEncoder.encode(urls[i], "GB2312").replace("%3A", ":")
                        .replace("%3F", "?").replace("%3D", "=").replace("%26", "&");
            } catch (UnsupportedEncodingException e) {
                // On failure the segment is appended unencoded.
                e.printStackTrace();
            }
            urls[0] += "/" + urls[i];
        }
        urls[0] = urls[0].replaceAll("\\+", "%20");
        return urls[0];
    }
}
