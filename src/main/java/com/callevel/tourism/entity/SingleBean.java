/*
 * Plain mutable data holder for one list entry: private fields with a public getter and setter
 * each, plus static nested classes for the person, virtual address, first comment, posters and
 * ticket records it links to. No method checks, converts or copies anything, so whatever a setter
 * receives is exactly what the matching getter returns, and a field never set keeps the Java
 * default of 0, false or null. Nested objects are reached only by chaining getters, so callers
 * must null-check each level, for example getPerson() before getPerson().getAvatar().getUrl().
 */
package com.callevel.tourism.entity;

import java.util.List;

/**
 * Description: 列表中单条数据的实体类
 **/
public class SingleBean {

    private int id;
    private String name;
    /**
     * Typed as Object, like place_id, country, price_cents, is_past and guru_id below, so the
     * class puts no limit on what is stored; readers must check the runtime type with instanceof
     * before casting.
     */
    private Object category;
    /**
     * Stored separately from person below; nothing here keeps person_id equal to anything inside
     * the PersonBean, and the nested PersonBean has no id field to compare it against.
     */
    private int person_id;
    /**
     * Plain int counters that read 0 when unset; no setter rejects negative values.
     */
    private int view_count;
    private int wish_count;
    private Object place_id;
    private String description;
    /**
     * Times are kept as raw strings, both the plain and the _friendly form, with no parsing, so
     * ordering or arithmetic on them needs the caller to parse first; end_time is not checked
     * against start_time.
     */
    private String start_time;
    private String start_time_friendly;
    private String end_time;
    private String end_time_friendly;
    private String created_at;
    private String updated_at;
    private PersonBean person;
    private Object country;
    /**
     * Location text appears twice, in these top-level province, city and district strings and in
     * the same three names inside VirtualAddressBean; the two copies are independent fields and no
     * code keeps them in step.
     */
    private String province;
    private String city;
    private String district;
    private VirtualAddressBean virtual_address;
    private String geo_address;
    private String address;
    /**
     * Coordinates are strings, not numbers, so they are never rounded here; a caller computing a
     * distance must parse each one, e.g. with Double.parseDouble, and handle null when unset.
     */
    private String longitude;
    private String latitude;
    /**
     * Object here, while FeeEventTicketsBean.price_cents is an int; the top-level value can
     * therefore be null or any type, whereas each ticket price reads 0 when unset.
     */
    private Object price_cents;
    /**
     * Object rather than boolean, unlike is_show_index and is_hide, so it can be null and cannot
     * be used directly in a condition without a type check and cast.
     */
    private Object is_past;
    private Object guru_id;
    private boolean is_show_index;
    private int collection_count;
    private int share_count;
    private int event_classify_id;
    private boolean is_hide;
    private FirstCommentBean first_comment;
    /**
     * The list reference is stored and returned as is; a caller that mutates the list from
     * getFee_event_tickets() changes what this bean holds, and an unset list is null rather than
     * empty.
     */
    private List<FeeEventTicketsBean> fee_event_tickets;
    /**
     * Same sharing as fee_event_tickets: null when unset, and each element wraps one AvatarBeanXX
     * holding a url.
     */
    private List<EventPostersBean> event_posters;

    public String getAddress() {
        return address;
    }

    public Object getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public int getCollection_count() {
        return collection_count;
    }

    public Object getCountry() {
        return country;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public String getDistrict() {
        return district;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getEnd_time_friendly() {
        return end_time_friendly;
    }

    public int getEvent_classify_id() {
        return event_classify_id;
    }

    public List<EventPostersBean> getEvent_posters() {
        return event_posters;
    }

    public List<FeeEventTicketsBean> getFee_event_tickets() {
        return fee_event_tickets;
    }

    public FirstCommentBean getFirst_comment() {
        return first_comment;
    }

    public String getGeo_address() {
        return geo_address;
    }

    public Object getGuru_id() {
        return guru_id;
    }

    public int getId() {
        return id;
    }

    public Object getIs_past() {
        return is_past;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public PersonBean getPerson() {
        return person;
    }

    public int getPerson_id() {
        return person_id;
    }

    public Object getPlace_id() {
        return place_id;
    }

    public Object getPrice_cents() {
        return price_cents;
    }

    public String getProvince() {
        return province;
    }

    public int getShare_count() {
        return share_count;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getStart_time_friendly() {
        return start_time_friendly;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getView_count() {
        return view_count;
    }

    public VirtualAddressBean getVirtual_address() {
        return virtual_address;
    }

    public int getWish_count() {
        return wish_count;
    }

    /**
     * Boolean getters keep the field name after the is prefix, giving isIs_hide and
     * isIs_show_index; code that looks them up by name must use these exact spellings.
     */
    public boolean isIs_hide() {
        return is_hide;
    }

    public boolean isIs_show_index() {
        return is_show_index;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategory(Object category) {
        this.category = category;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCollection_count(int collection_count) {
        this.collection_count = collection_count;
    }

    public void setCountry(Object country) {
        this.country = country;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEnd_time_friendly(String end_time_friendly) {
        this.end_time_friendly = end_time_friendly;
    }

    public void setEvent_classify_id(int event_classify_id) {
        this.event_classify_id = event_classify_id;
    }

    /**
     * Stores the given list without copying; later changes to the caller's list show through
     * getEvent_posters().
     */
    public void setEvent_posters(List<EventPostersBean> event_posters) {
        this.event_posters = event_posters;
    }

    public void setFee_event_tickets(List<FeeEventTicketsBean> fee_event_tickets) {
        this.fee_event_tickets = fee_event_tickets;
    }

    public void setFirst_comment(FirstCommentBean first_comment) {
        this.first_comment = first_comment;
    }

    public void setGeo_address(String geo_address) {
        this.geo_address = geo_address;
    }

    public void setGuru_id(Object guru_id) {
        this.guru_id = guru_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_hide(boolean is_hide) {
        this.is_hide = is_hide;
    }

    public void setIs_past(Object is_past) {
        this.is_past = is_past;
    }

    public void setIs_show_index(boolean is_show_index) {
        this.is_show_index = is_show_index;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPerson(PersonBean person) {
        this.person = person;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public void setPlace_id(Object place_id) {
        this.place_id = place_id;
    }

    public void setPrice_cents(Object price_cents) {
        this.price_cents = price_cents;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setStart_time_friendly(String start_time_friendly) {
        this.start_time_friendly = start_time_friendly;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public void setVirtual_address(VirtualAddressBean virtual_address) {
        this.virtual_address = virtual_address;
    }

    public void setWish_count(int wish_count) {
        this.wish_count = wish_count;
    }

    /**
     * Person data nested under the entry; unlike FirstCommentBean.PersonBeanX it has real_name and
     * details but no id or email, and its avatar uses its own AvatarBean type.
     */
    public static class PersonBean {

        private String nick_name;
        private String real_name;
        private String telphone;
        private AvatarBean avatar;
        /**
         * Object, so it may be null or any value; UserBean and WxLoginBean declare the same-named
         * field as String.
         */
        private Object wx_avatar_img;
        private String im_token;
        private String details;
        private String im_accid;

        public AvatarBean getAvatar() {
            return avatar;
        }

        public String getDetails() {
            return details;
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

        public Object getWx_avatar_img() {
            return wx_avatar_img;
        }

        public void setAvatar(AvatarBean avatar) {
            this.avatar = avatar;
        }

        public void setDetails(String details) {
            this.details = details;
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

        public void setReal_name(String real_name) {
            this.real_name = real_name;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public void setWx_avatar_img(Object wx_avatar_img) {
            this.wx_avatar_img = wx_avatar_img;
        }

        /**
         * Holds only a url; AvatarBeanX and AvatarBeanXX have the same single field but are
         * separate classes, so an instance of one cannot be assigned where another is expected
         * without copying the url over.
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

    /**
     * Address record with its own id and event_id; event_id is not tied to the outer id by any
     * code, and an unset instance leaves both at 0.
     */
    public static class VirtualAddressBean {

        private int id;
        private String province;
        private String city;
        private String district;
        private int event_id;
        private String created_at;
        private String updated_at;

        public String getCity() {
            return city;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getDistrict() {
            return district;
        }

        public int getEvent_id() {
            return event_id;
        }

        public int getId() {
            return id;
        }

        public String getProvince() {
            return province;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setEvent_id(int event_id) {
            this.event_id = event_id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }
    }

    /**
     * One comment attached to the entry: the body text, author ids and an embedded author object.
     * Its is_hide flag is separate from the outer SingleBean is_hide.
     */
    public static class FirstCommentBean {

        private int id;
        /**
         * event_id and person_id are bare ints beside the person object; no code checks them
         * against the outer id or against person.getId().
         */
        private int event_id;
        private int person_id;
        private String body;
        private boolean is_hide;
        private String created_at;
        private String updated_at;
        private PersonBeanX person;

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

        public PersonBeanX getPerson() {
            return person;
        }

        public int getPerson_id() {
            return person_id;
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

        public void setPerson(PersonBeanX person) {
            this.person = person;
        }

        public void setPerson_id(int person_id) {
            this.person_id = person_id;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

        /**
         * Author of the first comment; it carries an id, unlike the top-level PersonBean, so
         * person_id above and getPerson().getId() can be compared by callers, though nothing here
         * keeps them equal.
         */
        public static class PersonBeanX {

            private int id;
            private String nick_name;
            private String email;
            private String im_token;
            private String im_accid;
            private Object wx_avatar_img;
            private String telphone;
            private AvatarBeanX avatar;

            public AvatarBeanX getAvatar() {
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

            public void setAvatar(AvatarBeanX avatar) {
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

            public static class AvatarBeanX {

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

    /**
     * Wraps a single avatar per poster; the url sits two levels down, reached as
     * poster.getAvatar().getUrl(), with getAvatar() null if never set.
     */
    public static class EventPostersBean {

        private AvatarBeanXX avatar;

        public AvatarBeanXX getAvatar() {
            return avatar;
        }

        public void setAvatar(AvatarBeanXX avatar) {
            this.avatar = avatar;
        }

        public static class AvatarBeanXX {

            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    /**
     * One ticket option with an id and an int price_cents; being an int it holds whole values only
     * and defaults to 0, so a ticket whose price was never set reads as 0, not as missing.
     */
    public static class FeeEventTicketsBean {

        private int id;
        private int price_cents;

        public int getId() {
            return id;
        }

        /**
         * Returns the stored int unchanged; any total across tickets is left to callers, e.g. two
         * tickets at 1500 and 2500 add to 4000, while a ticket never set contributes 0.
         */
        public int getPrice_cents() {
            return price_cents;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setPrice_cents(int price_cents) {
            this.price_cents = price_cents;
        }
    }
}
