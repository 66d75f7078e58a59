/*
 * Holds a login reply: whether authentication succeeded, the session token, and the user's
 * profile. It does not extend Envelope, so it has no code or details fields. Every profile value,
 * birthday included, is a string.
 */
package com.milazo.eactivity.model;

/**
 * 登录结果
 */
public class Login {

    /**
     * False when the key is missing from the reply.
     */
    private boolean authentication;
    /**
     * Null when the reply carries no token.
     */
    private String token;
    private User user;

    public boolean isAuthentication() {
        return authentication;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    /**
     * 用户资料; birthday is in seconds.
     */
    public static class User {

        private String uid;
        private String nick_name;
        private String phone;
        private String profession;
        private String real_name;
        private String avatar;
        private String birthday;
        private String company;
        private String address;
        private String phone_email;

        public String getUid() {
            return uid;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPhone() {
            return phone;
        }

        public String getProfession() {
            return profession;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCompany() {
            return company;
        }

        public String getAddress() {
            return address;
        }

        public String getPhone_email() {
            return phone_email;
        }
    }
}
