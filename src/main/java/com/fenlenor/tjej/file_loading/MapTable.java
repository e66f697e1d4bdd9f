/*
 * Looks up a MIME type from the text after a path's last dot, for handing a downloaded file to
 * another app. The table is filled once in the static block and only read after that.
 */
package com.fenlenor.tjej.file_loading;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types by file extension, for opening a downloaded file with another app.
 */
public class MapTable {
    private static final Map<String, String> MIME_MAP = new HashMap<>();

    static {
        MIME_MAP.put("apk", "application/vnd.android.package-archive");
        MIME_MAP.put("doc", "application/msword");
        MIME_MAP.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_MAP.put("xls", "application/vnd.ms-excel");
        MIME_MAP.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_MAP.put("ppt", "application/vnd.ms-powerpoint");
        MIME_MAP.put("pps", "application/vnd.ms-powerpoint");
        MIME_MAP.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_MAP.put("pdf", "application/pdf");
        MIME_MAP.put("txt", "text/plain");
        MIME_MAP.put("htm", "text/html");
        MIME_MAP.put("html", "text/html");
        MIME_MAP.put("xml", "text/xml");
        MIME_MAP.put("zip", "application/zip");
        MIME_MAP.put("rar", "application/x-rar-compressed");
        MIME_MAP.put("dwg", "image/vnd.dwg");
        MIME_MAP.put("jpg", "image/jpeg");
        MIME_MAP.put("jpeg", "image/jpeg");
        MIME_MAP.put("png", "image/png");
        MIME_MAP.put("gif", "image/gif");
        MIME_MAP.put("bmp", "image/bmp");
        MIME_MAP.put("mp4", "video/mp4");
        MIME_MAP.put("avi", "video/x-msvideo");
        MIME_MAP.put("mov", "video/quicktime");
        MIME_MAP.put("mkv", "video/x-matroska");
        MIME_MAP.put("rmvb", "application/vnd.rn-realmedia-vbr");
        MIME_MAP.put("mp3", "audio/mpeg");
        MIME_MAP.put("wav", "audio/x-wav");
    }

    /**
     * 获取文件file的MIME类型; any type when the extension is missing or unknown.
     */
    public static String getMIMEType(String filePath) {
        int dot = filePath.lastIndexOf(".");
        if (dot < 0) return "*/*";
        String type = MIME_MAP.get(filePath.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
