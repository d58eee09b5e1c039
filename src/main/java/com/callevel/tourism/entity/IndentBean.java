/*
 * Holds one order-like record as mutable fields behind plain getters and setters, with nested
 * static classes so that a ticket, its event, the event's posters and each poster's image URL all
 * hang off one root object. No method computes, validates or copies anything: every setter stores
 * its argument as given, and every getter returns the stored value, so object references such as
 * the poster list are shared with the caller. Nothing is initialised, so ints start at 0, booleans
 * at false, and every object field, nested beans included, at null until a setter runs.
 */
package com.callevel.tourism.entity;

import java.util.List;

/**
 * The accessor names keep the snake_case field names, so under JavaBeans naming the properties are
 * called id, is_hide, e_t_total and so on. Renaming a field or an accessor changes the property
 * name that any bean-based code sees. The nested types here are separate from the same-named ones
 * in OrderDetailsBean and cannot be passed where those are expected.
 */
public class IndentBean {

    private int id;
    /**
     * Status is free text, and no set of allowed values is enforced, so any comparison against it
     * depends on exact spelling and case.
     */
    private String status;
    /**
     * A boolean named is_hide gets the accessor isIs_hide, which JavaBeans introspection reads as
     * the property is_hide; the field defaults to false.
     */
    private boolean is_hide;
    private String applicant_telphone;
    private String applicant_real_name;
    private String applicant_email;
    private int person_id;
    private int event_id;
    private int event_ticket_id;
    /**
     * No code here ties this count to total_fee_cents or to the ticket's price_cents. For example,
     * with e_t_total 3 and a ticket price_cents of 2000, total_fee_cents still reads 0 until
     * setTotal_fee_cents is called.
     */
    private int e_t_total;
    private String total_fee_currency;
    /**
     * The amount is held as an int, so it cannot exceed Integer.MAX_VALUE. It is linked to
     * total_fee_currency only by being read together with it; nothing converts or formats it.
     */
    private int total_fee_cents;
    private String pay_serial_number;
    private int type;
    /**
     * This field and the two below are typed Object, unlike the int price_cents inside
     * EventTicketBean. They can hold any value or null, so readers need an instanceof check before
     * casting.
     */
    private Object price_cents;
    private Object open_id;
    private Object app_id;
    /**
     * Timestamps, including pre_pay_id_expired_at, are kept as raw strings. Nothing here parses
     * them or checks their format, so any ordering or expiry test has to parse them first.
     */
    private String created_at;
    private String updated_at;
    private String pre_pay_id_expired_at;
    /**
     * This field is null until setEvent_ticket is called. A full chain such as
     * getEvent_ticket().getEvent().getEvent_posters().get(0).getAvatar().getUrl() can throw
     * NullPointerException at any link, and get(0) throws IndexOutOfBoundsException on an empty
     * list.
     */
    private EventTicketBean event_ticket;

    public Object getApp_id() {
        return app_id;
    }

    public String getApplicant_email() {
        return applicant_email;
    }

    public String getApplicant_real_name() {
        return applicant_real_name;
    }

    public String getApplicant_telphone() {
        return applicant_telphone;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getE_t_total() {
        return e_t_total;
    }

    public int getEvent_id() {
        return event_id;
    }

    public EventTicketBean getEvent_ticket() {
        return event_ticket;
    }

    public int getEvent_ticket_id() {
        return event_ticket_id;
    }

    public int getId() {
        return id;
    }

    public Object getOpen_id() {
        return open_id;
    }

    public String getPay_serial_number() {
        return pay_serial_number;
    }

    public int getPerson_id() {
        return person_id;
    }

    public String getPre_pay_id_expired_at() {
        return pre_pay_id_expired_at;
    }

    public Object getPrice_cents() {
        return price_cents;
    }

    public String getStatus() {
        return status;
    }

    public int getTotal_fee_cents() {
        return total_fee_cents;
    }

    public String getTotal_fee_currency() {
        return total_fee_currency;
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

    public void setApp_id(Object app_id) {
        this.app_id = app_id;
    }

    public void setApplicant_email(String applicant_email) {
        this.applicant_email = applicant_email;
    }

    public void setApplicant_real_name(String applicant_real_name) {
        this.applicant_real_name = applicant_real_name;
    }

    public void setApplicant_telphone(String applicant_telphone) {
        this.applicant_telphone = applicant_telphone;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setE_t_total(int e_t_total) {
        this.e_t_total = e_t_total;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    /**
     * Stores the caller's reference itself, so later changes made through that object also show up
     * here.
     */
    public void setEvent_ticket(EventTicketBean event_ticket) {
        this.event_ticket = event_ticket;
    }

    public void setEvent_ticket_id(int event_ticket_id) {
        this.event_ticket_id = event_ticket_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_hide(boolean is_hide) {
        this.is_hide = is_hide;
    }

    public void setOpen_id(Object open_id) {
        this.open_id = open_id;
    }

    public void setPay_serial_number(String pay_serial_number) {
        this.pay_serial_number = pay_serial_number;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public void setPre_pay_id_expired_at(String pre_pay_id_expired_at) {
        this.pre_pay_id_expired_at = pre_pay_id_expired_at;
    }

    public void setPrice_cents(Object price_cents) {
        this.price_cents = price_cents;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotal_fee_cents(int total_fee_cents) {
        this.total_fee_cents = total_fee_cents;
    }

    public void setTotal_fee_currency(String total_fee_currency) {
        this.total_fee_currency = total_fee_currency;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Holds the ticket details embedded in the record. Its price_cents is a primitive int that
     * defaults to 0, so an unset price and a zero price look the same.
     */
    public static class EventTicketBean {

        private String description;
        private EventBean event;
        private String name;
        private int price_cents;
        private String price_currency;

        public String getDescription() {
            return description;
        }

        public EventBean getEvent() {
            return event;
        }

        public String getName() {
            return name;
        }

        public int getPrice_cents() {
            return price_cents;
        }

        public String getPrice_currency() {
            return price_currency;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEvent(EventBean event) {
            this.event = event;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice_cents(int price_cents) {
            this.price_cents = price_cents;
        }

        public void setPrice_currency(String price_currency) {
            this.price_currency = price_currency;
        }

        /**
         * Holds the event data under the ticket. Name, address, times and coordinates are all
         * strings, while country and category are untyped Object values that may be null.
         */
        public static class EventBean {

            private int id;
            private String name;
            private String start_time;
            private String end_time;
            private String address;
            private String city;
            private String province;
            private Object country;
            /**
             * Coordinates are strings, so numeric use needs parsing. For example,
             * Double.parseDouble throws NumberFormatException on non-numeric text and
             * NullPointerException on null.
             */
            private String latitude;
            private String longitude;
            private Object category;
            /**
             * The list is stored and returned as the same reference, so adding or removing posters
             * through getEvent_posters changes this bean. The field may be null rather than an
             * empty list.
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

            public Object getCountry() {
                return country;
            }

            public String getEnd_time() {
                return end_time;
            }

            public List<EventPostersBean> getEvent_posters() {
                return event_posters;
            }

            public int getId() {
                return id;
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

            public String getProvince() {
                return province;
            }

            public String getStart_time() {
                return start_time;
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

            public void setCountry(Object country) {
                this.country = country;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public void setEvent_posters(List<EventPostersBean> event_posters) {
                this.event_posters = event_posters;
            }

            public void setId(int id) {
                this.id = id;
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

            public void setProvince(String province) {
                this.province = province;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            /**
             * Each poster here carries only an avatar, whereas the poster type in OrderDetailsBean
             * also holds id, event_id and timestamps.
             */
            public static class EventPostersBean {

                private AvatarBean avatar;

                public AvatarBean getAvatar() {
                    return avatar;
                }

                public void setAvatar(AvatarBean avatar) {
                    this.avatar = avatar;
                }

                /**
                 * Wraps a single URL string; nothing checks that it is present or well formed.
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
    }
}
