/*
 * Mutable data holder for one evaluation record with its linked event nested inside it. Every
 * field is read and written only through a plain getter and setter pair, with no checks, so nulls
 * and any int values pass through unchanged. The nested EventBean groups its posters and fee
 * tickets as further nested classes, each again a bare getter and setter holder. Field names in
 * snake_case are kept as they stand, and the getters and setters follow them, such as
 * getCreated_at and isIs_hide.
 */
package com.callevel.tourism.entity;

import java.util.List;

public class EvaluateBean {
    private String body;
    /**
     * Timestamps are kept as raw strings; nothing here parses or checks their format, so comparing
     * them needs parsing elsewhere.
     */
    private String created_at;
    /**
     * Null until setEvent is called; callers reading nested event data must check for null first.
     */
    private EventBean event;
    /**
     * event_id is a separate int from event.getId(); nothing here keeps the two equal.
     */
    private int event_id;
    private int id;
    /**
     * The boolean getter is named isIs_hide, the standard is prefix added in front of the field
     * name.
     */
    private boolean is_hide;
    private int person_id;
    private int type;
    private String updated_at;

    public String getBody() {
        return body;
    }

    public String getCreated_at() {
        return created_at;
    }

    public EventBean getEvent() {
        return event;
    }

    public int getEvent_id() {
        return event_id;
    }

    public int getId() {
        return id;
    }

    public boolean isIs_hide() {
        return is_hide;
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

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setEvent(EventBean event) {
        this.event = event;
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

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public static class EventBean {
        private String city;
        /**
         * Typed as Object, so it accepts any value, and callers must check its runtime type before
         * casting.
         */
        private Object country;
        private String end_time;
        private int id;
        private String name;
        private String province;
        private String start_time;
        /**
         * Both lists are null until set, and the getters return the stored reference itself, so
         * callers must check for null.
         */
        private List<EventPostersBean> event_posters;
        private List<FeeEventTicketsBean> fee_event_tickets;

        public String getCity() {
            return city;
        }

        public Object getCountry() {
            return country;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getId() {
            return id;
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

        public List<EventPostersBean> getEvent_posters() {
            return event_posters;
        }

        public List<FeeEventTicketsBean> getFee_event_tickets() {
            return fee_event_tickets;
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

        public void setId(int id) {
            this.id = id;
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

        public void setEvent_posters(List<EventPostersBean> event_posters) {
            this.event_posters = event_posters;
        }

        public void setFee_event_tickets(List<FeeEventTicketsBean> fee_event_tickets) {
            this.fee_event_tickets = fee_event_tickets;
        }

        /**
         * Unlike the like-named classes in HomeLvBean, these nested classes do not implement
         * Serializable, so the two sets are separate types and cannot be passed for each other.
         */
        public static class EventPostersBean {
            private AvatarBean avatar;

            public AvatarBean getAvatar() {
                return avatar;
            }

            public void setAvatar(AvatarBean avatar) {
                this.avatar = avatar;
            }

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

        public static class FeeEventTicketsBean {
            private int id;
            /**
             * Held as an int, so values range up to 2147483647; larger amounts would not fit.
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
}
