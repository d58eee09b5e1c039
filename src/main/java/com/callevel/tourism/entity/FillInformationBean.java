/*
 * Serializable data holder for one filled-in application record, covering applicant contact
 * details, the linked event and ticket ids, and payment status and amounts. Each field has a plain
 * getter and setter with no checks or conversions. Because the class implements Serializable
 * without declaring a serialVersionUID, the JVM derives one from the class shape, so adding or
 * renaming members changes it and older serialized copies will not load.
 */
package com.callevel.tourism.entity;

import java.io.Serializable;

public class FillInformationBean implements Serializable{
    /**
     * app_id, open_id and price_cents are typed as Object; for serialization to succeed, whatever
     * is stored in them must itself be serializable, or writing the object throws
     * NotSerializableException.
     */
    private Object app_id;
    private String applicant_email;
    private String applicant_real_name;
    private String applicant_telphone;
    /**
     * Timestamps here, like pre_pay_id_expired_at below, are stored as unparsed strings with no
     * format check.
     */
    private String created_at;
    private int e_t_total;
    private int event_id;
    private int event_ticket_id;
    private int id;
    private boolean is_hide;
    private Object open_id;
    private String pay_serial_number;
    private int person_id;
    private String pre_pay_id_expired_at;
    /**
     * price_cents is Object while total_fee_cents is int, so reading it needs a type check before
     * any arithmetic.
     */
    private Object price_cents;
    /**
     * Primitive int fields default to 0 until set, so 0 cannot be told apart from a value that was
     * never set.
     */
    private int rem_time;
    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    private String status;
    /**
     * As an int, total_fee_cents tops out at 2147483647.
     */
    private int total_fee_cents;
    private String total_fee_currency;
    private String updated_at;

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

    public int getEvent_ticket_id() {
        return event_ticket_id;
    }

    public int getId() {
        return id;
    }

    /**
     * Getter for is_hide, named by prefixing is to the field name.
     */
    public boolean isIs_hide() {
        return is_hide;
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

    public int getRem_time() {
        return rem_time;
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

    public String getUpdated_at() {
        return updated_at;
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

    public void setRem_time(int rem_time) {
        this.rem_time = rem_time;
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

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
