/*
 * Plain data holder for one payment record, with snake_case field names that match JSON keys under
 * Gson's default naming, so Gson can fill it by reflection without extra configuration. The
 * accessors only read and write fields and do no checks or conversion. Each setter replaces the
 * matching field, and each getter returns it unchanged. The result is a mutable bag of values that
 * callers pass around and read after it has been populated.
 */
package com.callevel.tourism.entity;

import com.google.gson.annotations.SerializedName;

public class WxPayBean {

    /**
     * Gson leaves int and boolean fields at 0 or false when their key is missing from the JSON, so
     * a 0 id can mean either absent or zero.
     */
    private int id;
    private int event_id;
    private int event_ticket_id;
    private int e_t_total;
    private int person_id;
    /**
     * Date-like and identifier values are kept as String, so they pass through exactly as
     * received, without any parsing or reformatting here.
     */
    private String pay_serial_number;
    private String applicant_real_name;
    private String applicant_telphone;
    private String applicant_email;
    private String pre_pay_id_expired_at;
    private String created_at;
    private String updated_at;
    private String status;
    private String prepayid;
    /**
     * Declared as Object, so Gson stores whatever JSON type arrives: a number becomes a Double, a
     * string stays a String, and null stays null; readers must check the type before casting.
     */
    private Object app_id;
    /**
     * A key distinct from app_id above, and typed as String rather than Object, so the two fields
     * can hold different values.
     */
    private String appid;
    /**
     * The JSON key "package" cannot be a Java field name because package is a reserved word, so
     * this annotation maps that key onto packageX.
     */
    @SerializedName("package")
    private String packageX;
    private String partnerid;
    private String noncestr;
    private String sign;
    /**
     * Stored as a String rather than a number, so the digits stay exactly as they appear in the
     * JSON text.
     */
    private String timestamp;
    private Object open_id;
    private boolean is_hide;
    /**
     * Unlike total_fee_cents below, this is untyped, so an integer amount in the JSON is read back
     * as a Double.
     */
    private Object price_cents;
    private int total_fee_cents;
    private String total_fee_currency;

    public Object getApp_id() {
        return app_id;
    }

    public String getAppid() {
        return appid;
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

    public String getNoncestr() {
        return noncestr;
    }

    public Object getOpen_id() {
        return open_id;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getPartnerid() {
        return partnerid;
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

    public String getPrepayid() {
        return prepayid;
    }

    public Object getPrice_cents() {
        return price_cents;
    }

    public String getSign() {
        return sign;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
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

    /**
     * Boolean getter named with the is prefix plus the field name, which gives the doubled
     * isIs_hide.
     */
    public boolean isIs_hide() {
        return is_hide;
    }

    public void setApp_id(Object app_id) {
        this.app_id = app_id;
    }

    public void setAppid(String appid) {
        this.appid = appid;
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

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setOpen_id(Object open_id) {
        this.open_id = open_id;
    }

    public void setPackageX(String packageX) {
        this.packageX = packageX;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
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

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setPrice_cents(Object price_cents) {
        this.price_cents = price_cents;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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
