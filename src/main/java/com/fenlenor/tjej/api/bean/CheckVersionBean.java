/*
 * Mirrors the nested JSON of the version check, so a parser can fill it by field name: data holds
 * android, which holds version, force, url and content as strings. There are no setters, so each
 * getter returns null unless the parsed answer supplied that key.
 */
package com.fenlenor.tjej.api.bean;

/**
 * Answer of api/version/version/checkversion: data.android{version, force, url, content}.
 */
public class CheckVersionBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public static class AndroidBean {
            private String version;
            private String force;
            private String url;
            private String content;

            public String getVersion() {
                return version;
            }

            public String getForce() {
                return force;
            }

            public String getUrl() {
                return url;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
