/*
 * Mutable holder for one boolean flag, set at construction and changeable through its setter.
 */
package com.callevel.tourism.entity;

public class HomeToEventEvent {
    private boolean isto;
    public HomeToEventEvent(boolean isto)
    {
        this.isto=isto;
    }
    public boolean isIsto() {
        return isto;
    }

    public void setIsto(boolean isto) {
        this.isto = isto;
    }
}
