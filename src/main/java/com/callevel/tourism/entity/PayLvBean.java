/*
 * Describes one priced ticket level for an event as a flat set of mutable fields with getters and
 * setters, covering price, vote counts and validity dates. No method derives or checks anything:
 * counts, price and dates are stored exactly as set, and unset ints read as 0 and references as
 * null.
 */
package com.callevel.tourism.entity;

public class PayLvBean {

    private int id;
    private String name;
    private int event_id;
    private String description;
    /**
     * quota, remaining_votes, total_votes and sold_votes are independent ints. With total_votes
     * 100 and sold_votes 30, remaining_votes still holds whatever was last set rather than 70,
     * because no code keeps these counts consistent.
     */
    private int quota;
    private int remaining_votes;
    private int total_votes;
    private String price_currency;
    /**
     * This is an int amount, read together with price_currency; this class neither converts nor
     * formats it.
     */
    private int price_cents;
    private int sold_votes;
    private String created_at;
    private String updated_at;
    /**
     * The effective dates are typed String, while the order dates below are Object. The order
     * dates therefore need an instanceof check before use and may be null.
     */
    private String effective_start_date;
    private String effective_end_date;
    private Object order_start_date;
    private Object order_end_date;

    public String getCreated_at() {
        return created_at;
    }

    public String getDescription() {
        return description;
    }

    public String getEffective_end_date() {
        return effective_end_date;
    }

    public String getEffective_start_date() {
        return effective_start_date;
    }

    public int getEvent_id() {
        return event_id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getOrder_end_date() {
        return order_end_date;
    }

    public Object getOrder_start_date() {
        return order_start_date;
    }

    public int getPrice_cents() {
        return price_cents;
    }

    public String getPrice_currency() {
        return price_currency;
    }

    public int getQuota() {
        return quota;
    }

    public int getRemaining_votes() {
        return remaining_votes;
    }

    public int getSold_votes() {
        return sold_votes;
    }

    public int getTotal_votes() {
        return total_votes;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEffective_end_date(String effective_end_date) {
        this.effective_end_date = effective_end_date;
    }

    public void setEffective_start_date(String effective_start_date) {
        this.effective_start_date = effective_start_date;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_end_date(Object order_end_date) {
        this.order_end_date = order_end_date;
    }

    public void setOrder_start_date(Object order_start_date) {
        this.order_start_date = order_start_date;
    }

    public void setPrice_cents(int price_cents) {
        this.price_cents = price_cents;
    }

    public void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setRemaining_votes(int remaining_votes) {
        this.remaining_votes = remaining_votes;
    }

    public void setSold_votes(int sold_votes) {
        this.sold_votes = sold_votes;
    }

    public void setTotal_votes(int total_votes) {
        this.total_votes = total_votes;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
