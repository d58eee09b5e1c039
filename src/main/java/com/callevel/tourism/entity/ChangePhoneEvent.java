/*
 * Immutable holder carrying one phone string, fixed when the object is built.
 */
package com.callevel.tourism.entity;

public class ChangePhoneEvent {
    private String phone;
    public ChangePhoneEvent(String phone)
    {
        this.phone=phone;
    }

    public String getPhone() {
        return phone;
    }
}
