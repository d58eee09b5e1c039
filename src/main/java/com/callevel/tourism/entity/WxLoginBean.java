/*
 * Plain mutable holder for a login result: the same profile fields as UserBean plus a token
 * string, each with a getter and setter, and a nested avatar wrapper. Nothing checks or copies
 * values, so unset fields read 0, false or null and callers must null-check token and avatar
 * before use.
 */
package com.callevel.tourism.entity;

/**
 * Description: 微信登录返回的实体类
 **/
public class WxLoginBean {

    private int id;
    private String nick_name;
    private String real_name;
    private String email;
    private String im_token;
    private String im_accid;
    /**
     * String here, matching UserBean, whereas SingleBean.PersonBean types the same name as Object.
     */
    private String wx_avatar_img;
    private String telphone;
    private String created_at;
    private String updated_at;
    /**
     * Null until set, so getAvatar().getUrl() throws NullPointerException on a bean whose avatar
     * was never filled.
     */
    private AvatarBean avatar;
    private boolean is_email_validate;
    private boolean is_hide;
    /**
     * Reads false when unset, so a caller cannot tell a missing value from an explicit false.
     */
    private boolean is_information_perfection;
    private String details;
    /**
     * token is the only field without a counterpart in UserBean; it is kept as a plain String and
     * never parsed or checked for expiry here.
     */
    private String token;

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

    public String getTelphone() {
        return telphone;
    }

    public String getToken() {
        return token;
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

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWx_avatar_img(String wx_avatar_img) {
        this.wx_avatar_img = wx_avatar_img;
    }

    /**
     * Separate class from UserBean.AvatarBean despite the identical url field, so moving an avatar
     * between the two beans means copying the url into a new instance.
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
