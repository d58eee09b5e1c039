/*
 * Wraps a user record in a small envelope: an int code next to an InfosBean that holds profile
 * data, messaging credentials and an avatar. Fields are set and read through plain accessors with
 * no checks or copying. infos and its avatar stay null until they are set, and code is 0 by
 * default.
 */
package com.callevel.tourism.entity;

/**
 * This class is distinct from SingleAllEvaluateBean.PersonBean, which shadows it inside
 * SingleAllEvaluateBean, so the two are not interchangeable.
 */
public class PersonBean {

    /**
     * Holds whatever int was set; nothing ties its value to whether infos is present.
     */
    private int code;
    private InfosBean infos;

    public int getCode() {
        return code;
    }

    public InfosBean getInfos() {
        return infos;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfos(InfosBean infos) {
        this.infos = infos;
    }

    public static class InfosBean {

        private int id;
        private String telphone;
        private String email;
        private String nick_name;
        /**
         * details, real_name and wx_avatar_img are Object, so they may hold any type or null and
         * need a type check before casting. telphone and email, by contrast, are String.
         */
        private Object details;
        /**
         * The three booleans default to false. Their accessors are named isIs_..., which
         * introspection reads as is_hide, is_email_validate and is_information_perfection.
         */
        private boolean is_hide;
        private boolean is_email_validate;
        private String im_accid;
        /**
         * im_accid and im_token are separate strings, and nothing checks that both are set
         * together or that either is non-empty.
         */
        private String im_token;
        private boolean is_information_perfection;
        private Object real_name;
        private Object wx_avatar_img;
        private String created_at;
        private String updated_at;
        /**
         * Null until setAvatar is called, so getAvatar().getUrl() can throw NullPointerException.
         */
        private AvatarBean avatar;

        public AvatarBean getAvatar() {
            return avatar;
        }

        public String getCreated_at() {
            return created_at;
        }

        public Object getDetails() {
            return details;
        }

        public String getEmail() {
            return email;
        }

        public int getId() {
            return id;
        }

        public String getIm_accid() {
            return im_accid;
        }

        public String getIm_token() {
            return im_token;
        }

        public String getNick_name() {
            return nick_name;
        }

        public Object getReal_name() {
            return real_name;
        }

        public String getTelphone() {
            return telphone;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public Object getWx_avatar_img() {
            return wx_avatar_img;
        }

        public boolean isIs_email_validate() {
            return is_email_validate;
        }

        public boolean isIs_hide() {
            return is_hide;
        }

        public boolean isIs_information_perfection() {
            return is_information_perfection;
        }

        public void setAvatar(AvatarBean avatar) {
            this.avatar = avatar;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setDetails(Object details) {
            this.details = details;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIm_accid(String im_accid) {
            this.im_accid = im_accid;
        }

        public void setIm_token(String im_token) {
            this.im_token = im_token;
        }

        public void setIs_email_validate(boolean is_email_validate) {
            this.is_email_validate = is_email_validate;
        }

        public void setIs_hide(boolean is_hide) {
            this.is_hide = is_hide;
        }

        public void setIs_information_perfection(boolean is_information_perfection) {
            this.is_information_perfection = is_information_perfection;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setReal_name(Object real_name) {
            this.real_name = real_name;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setWx_avatar_img(Object wx_avatar_img) {
            this.wx_avatar_img = wx_avatar_img;
        }

        /**
         * Holds only the avatar URL string, which may be null.
         */
        public static class AvatarBean {

            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
