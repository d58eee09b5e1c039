/*
 * Plain mutable holder for one person's profile: private fields, one getter and setter each, and
 * two static nested types, an avatar wrapper and a list of linked social account records. Nothing
 * validates, converts or copies, so getters hand back exactly what setters stored, and unset
 * fields read as 0, false or null. Its profile fields match WxLoginBean except that it has
 * social_accounts and no token, so copying between the two has to be done field by field.
 */
package com.callevel.tourism.entity;

import java.util.List;

/**
 * Description: 个人信息实体类
 **/
public class UserBean {

    /**
     * id reads 0 when unset, so this class alone cannot tell 0 apart from a missing id.
     */
    private int id;
    private String nick_name;
    private String real_name;
    private String email;
    private String im_token;
    private String im_accid;
    /**
     * A String here, unlike SingleBean.PersonBean where the same name is an Object.
     */
    private String wx_avatar_img;
    private String telphone;
    private String created_at;
    private String updated_at;
    private AvatarBean avatar;
    /**
     * These three flags read false when never set, so a missing value and an explicit false cannot
     * be told apart.
     */
    private boolean is_email_validate;
    private boolean is_hide;
    private boolean is_information_perfection;
    private String details;
    /**
     * Stored and returned by reference; null when unset rather than empty, so loops over
     * getSocial_accounts() need a null check first.
     */
    private List<SocialAccountsBean> social_accounts;

    public AvatarBean getAvatar() {
        return avatar;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDetails() {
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

    public String getReal_name() {
        return real_name;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this bean.
     */
    public List<SocialAccountsBean> getSocial_accounts() {
        return social_accounts;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getWx_avatar_img() {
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

    public void setDetails(String details) {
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

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    /**
     * Keeps the caller's list, not a copy; later edits to that list show up through
     * getSocial_accounts().
     */
    public void setSocial_accounts(List<SocialAccountsBean> social_accounts) {
        this.social_accounts = social_accounts;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWx_avatar_img(String wx_avatar_img) {
        this.wx_avatar_img = wx_avatar_img;
    }

    /**
     * Own avatar type holding a url; it is a different class from WxLoginBean.AvatarBean and the
     * SingleBean avatar types even though the shape matches.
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

    /**
     * One linked account record per list element, with ids, profile text, result strings and token
     * fields all kept exactly as given.
     */
    public static class SocialAccountsBean {

        /**
         * id and person_id are separate ints; nothing checks person_id against the outer UserBean
         * id.
         */
        private int id;
        private int person_id;
        /**
         * openId is an int while tel_open_id and gz_open_id are Strings, so an unset openId reads
         * 0 and the other two read null.
         */
        private int openId;
        private String nick;
        /**
         * nick and nickName are two separate fields with separate accessors; setting one leaves
         * the other unchanged.
         */
        private String nickName;
        private String avatarUrl;
        private String country;
        private String province;
        private String city;
        /**
         * gender is an int that reads 0 when unset; the class attaches no meaning to any value.
         */
        private int gender;
        private String language;
        private String unionId;
        /**
         * wx_result, tel_wx_result and gz_wx_result are held as opaque strings; nothing here
         * parses their contents.
         */
        private String wx_result;
        private String tel_open_id;
        private String gz_open_id;
        private String tel_wx_result;
        private String gz_wx_result;
        /**
         * Token and expiry values are plain Strings; expires_in and expires_time are not parsed or
         * compared with any clock here, so deciding whether a token has lapsed is up to the
         * caller.
         */
        private String access_token;
        private String refresh_token;
        private String created_at;
        private String updated_at;
        private String expires_in;
        private String expires_time;

        public String getAccess_token() {
            return access_token;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getCreated_at() {
            return created_at;
        }

        /**
         * Returns the raw string; a caller wanting a number must parse it and handle null or
         * non-numeric text, e.g. Integer.parseInt throwing NumberFormatException.
         */
        public String getExpires_in() {
            return expires_in;
        }

        public String getExpires_time() {
            return expires_time;
        }

        public int getGender() {
            return gender;
        }

        public String getGz_open_id() {
            return gz_open_id;
        }

        public String getGz_wx_result() {
            return gz_wx_result;
        }

        public int getId() {
            return id;
        }

        public String getLanguage() {
            return language;
        }

        public String getNick() {
            return nick;
        }

        public String getNickName() {
            return nickName;
        }

        public int getOpenId() {
            return openId;
        }

        public int getPerson_id() {
            return person_id;
        }

        public String getProvince() {
            return province;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public String getTel_open_id() {
            return tel_open_id;
        }

        public String getTel_wx_result() {
            return tel_wx_result;
        }

        public String getUnionId() {
            return unionId;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public String getWx_result() {
            return wx_result;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setExpires_in(String expires_in) {
            this.expires_in = expires_in;
        }

        public void setExpires_time(String expires_time) {
            this.expires_time = expires_time;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setGz_open_id(String gz_open_id) {
            this.gz_open_id = gz_open_id;
        }

        public void setGz_wx_result(String gz_wx_result) {
            this.gz_wx_result = gz_wx_result;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setOpenId(int openId) {
            this.openId = openId;
        }

        public void setPerson_id(int person_id) {
            this.person_id = person_id;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setRefresh_token(String refresh_token) {
            this.refresh_token = refresh_token;
        }

        public void setTel_open_id(String tel_open_id) {
            this.tel_open_id = tel_open_id;
        }

        public void setTel_wx_result(String tel_wx_result) {
            this.tel_wx_result = tel_wx_result;
        }

        public void setUnionId(String unionId) {
            this.unionId = unionId;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        public void setWx_result(String wx_result) {
            this.wx_result = wx_result;
        }
    }
}
