/*
 * Read-only model of a login answer: the outer object wraps DataBean, which holds the token type,
 * the access token and the message token, with getters only.
 */
package com.fenlenor.tjej.login;

/**
 * Answer of the logins: data{token_type, access_token, message_token}.
 */
public class LoginBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token_type;
        private String access_token;
        private String message_token;

        public String getToken_type() {
            return token_type;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getMessage_token() {
            return message_token;
        }
    }
}
