package com.fenlenor.tjej.imagepicker;

/**
 * One attached file. url is a local path before upload, the OSS object key after it, or the
 * full address when read back; type is the extension without the dot; size is in bytes. The
 * field names are the JSON keys the server reads and writes.
 */
public class FileBean {
    private String url;
    private String name;
    private String type;
    private String size;

    public FileBean(String url, String name, String type, String size) {
        this.url = url;
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }
}
