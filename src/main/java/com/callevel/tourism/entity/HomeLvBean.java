/*
 * Serializable data holder for one home-list event entry, carrying location, schedule, counters,
 * flags and nested address, poster and ticket data. Each field is read and written through a plain
 * getter and setter with no checks. The nested VirtualAddressBean, EventPostersBean with its
 * AvatarBean, and FeeEventTicketsBean all implement Serializable too, because Java serialization
 * walks the whole object graph and would fail on any reachable non-serializable object. These
 * nested classes mirror the shape of the ones in EvaluateBean but are distinct types, so values of
 * one cannot be assigned to the other.
 */
package com.callevel.tourism.entity;

import java.io.Serializable;
import java.util.List;

public class HomeLvBean implements Serializable{
    private String address;
    /**
     * category, country, guru_id, is_past, place_id and price_cents are typed as Object; they
     * accept any value, and serializing this bean succeeds only if each value stored in them is
     * itself serializable.
     */
    private Object category;
    private String city;
    /**
     * Counters are ints that start at 0 until set; nothing here increments them or guards against
     * negative values.
     */
    private int collection_count;
    private Object country;
    /**
     * Timestamps and start and end times are raw strings; ordering or comparing events needs
     * parsing elsewhere.
     */
    private String created_at;
    private String description;
    private String district;
    private String end_time;
    private int event_classify_id;
    /**
     * geo_address is stored beside the address, city, province and district fields; nothing here
     * keeps them consistent.
     */
    private String geo_address;
    private Object guru_id;
    private int id;
    private boolean is_hide;
    /**
     * is_past is an Object, not a boolean like is_hide, so its value must be type-checked before
     * use as a flag.
     */
    private Object is_past;
    private boolean is_show_index;
    /**
     * Latitude and longitude are strings, so map code must parse them, for example with
     * Double.parseDouble, which throws NumberFormatException on a malformed value and
     * NullPointerException on null.
     */
    private String latitude;
    private String longitude;
    private String name;
    private int person_id;
    private Object place_id;
    private Object price_cents;
    private String province;
    private String start_time;
    /**
     * type and event_classify_id are bare ints; no allowed range is enforced.
     */
    private int type;
    private String updated_at;
    private int view_count;
    /**
     * Null until set; readers must check before calling its getters.
     */
    private VirtualAddressBean virtual_address;
    private int wish_count;
    /**
     * Declared as List, which is not itself Serializable, so the list instance assigned must be
     * serializable, such as ArrayList, for this bean to serialize.
     */
    private List<EventPostersBean> event_posters;
    /**
     * Like event_posters, null until set; an empty list and a missing one are different states for
     * callers.
     */
    private List<FeeEventTicketsBean> fee_event_tickets;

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

    public int getEvent_classify_id() {
        return event_classify_id;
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

    public boolean isIs_hide() {
        return is_hide;
    }

    public Object getIs_past() {
        return is_past;
    }

    /**
     * Getter names for booleans prefix is to the field name, giving isIs_show_index and isIs_hide.
     */
    public boolean isIs_show_index() {
        return is_show_index;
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

    public String getStart_time() {
        return start_time;
    }

    public int getType() {
        return type;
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

    public List<EventPostersBean> getEvent_posters() {
        return event_posters;
    }

    public List<FeeEventTicketsBean> getFee_event_tickets() {
        return fee_event_tickets;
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

    public void setEvent_classify_id(int event_classify_id) {
        this.event_classify_id = event_classify_id;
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

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setEvent_posters(List<EventPostersBean> event_posters) {
        this.event_posters = event_posters;
    }

    public void setFee_event_tickets(List<FeeEventTicketsBean> fee_event_tickets) {
        this.fee_event_tickets = fee_event_tickets;
    }
    /**
     * Separate address record with its own id and event_id; nothing links event_id back to the
     * enclosing bean's id.
     */
    public static class VirtualAddressBean implements Serializable{
        /**
         * City, province and district are repeated here and in the outer bean; nothing copies or
         * syncs between them.
         */
        private String city;
        private String created_at;
        private String district;
        private int event_id;
        private int id;
        private String province;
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
     * Wraps a single avatar; the url stays null until setUrl is called.
     */
    public static class EventPostersBean implements Serializable{
        private AvatarBean avatar;

        public AvatarBean getAvatar() {
            return avatar;
        }

        public void setAvatar(AvatarBean avatar) {
            this.avatar = avatar;
        }

        /**
         * Serializable is needed here as well, since a poster's avatar is reached when the poster
         * list is serialized.
         */
        public static class AvatarBean implements Serializable {
            private String url;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    public static class FeeEventTicketsBean implements Serializable {
        private int id;
        /**
         * price_cents here is an int, unlike the Object-typed price_cents of the outer bean, so
         * the two are read differently.
         */
        private int price_cents;

        public int getId() {
            return id;
        }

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
