/*
 * Holds one comment-style entry: its body text, ids, type and timestamps, plus an embedded author
 * object of the nested PersonBean type. Every member is a plain accessor, and nothing validates or
 * copies values. Unset ints read as 0, and the body, timestamps and person stay null until set.
 */
package com.callevel.tourism.entity;

public class SingleAllEvaluateBean {

    private int id;
    private String body;
    private boolean is_hide;
    /**
     * Not checked against person.getId(), so the two can disagree. For example, person_id can be 5
     * while the embedded person's id reads 0 because it was never set.
     */
    private int person_id;
    private int event_id;
    /**
     * An unconstrained int with no named values in this code; it defaults to 0.
     */
    private int type;
    private String created_at;
    private String updated_at;
    /**
     * This resolves to the nested SingleAllEvaluateBean.PersonBean below, not to the top-level
     * PersonBean in this package, because a member class shadows a same-named top-level class. It
     * therefore lacks that type's code and infos wrapper and its boolean flags.
     */
    private PersonBean person;

    public String getBody() {
        return body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getEvent_id() {
        return event_id;
    }

    public int getId() {
        return id;
    }

    public PersonBean getPerson() {
        return person;
    }

    public int getPerson_id() {
        return person_id;
    }

    public int getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean isIs_hide() {
        return is_hide;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_hide(boolean is_hide) {
        this.is_hide = is_hide;
    }

    public void setPerson(PersonBean person) {
        this.person = person;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Carries a subset of the user fields found in PersonBean.InfosBean. No conversion between the
     * two types exists, and its avatar type is separate from theirs too.
     */
    public static class PersonBean {

        private int id;
        private String telphone;
        private String email;
        private String nick_name;
        private String im_accid;
        private String im_token;
        private AvatarBean avatar;
        private Object wx_avatar_img;

        public AvatarBean getAvatar() {
            return avatar;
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

        public String getTelphone() {
            return telphone;
        }

        public Object getWx_avatar_img() {
            return wx_avatar_img;
        }

        public void setAvatar(AvatarBean avatar) {
            this.avatar = avatar;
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

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public void setWx_avatar_img(Object wx_avatar_img) {
            this.wx_avatar_img = wx_avatar_img;
        }

        /**
         * Wraps the author's avatar URL string, which may be null; nothing validates it.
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
