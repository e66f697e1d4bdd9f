/*
 * Mirrors the JSON answer of the upload authorization, with the five string values nested under
 * data. Field names match the server's snake_case keys one to one, and the getters keep those
 * names as they stand.
 */
package com.fenlenor.tjej.api.bean;

/**
 * Answer of api/oss/accredit/: the STS credentials, endpoint and bucket for uploads.
 */
public class OSSAccreditBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String access_key_id;
        private String access_key_secret;
        private String security_token;
        private String endpoint;
        private String bucket;

        public String getAccess_key_id() {
            return access_key_id;
        }

        public String getAccess_key_secret() {
            return access_key_secret;
        }

        public String getSecurity_token() {
            return security_token;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public String getBucket() {
            return bucket;
        }
    }
}
