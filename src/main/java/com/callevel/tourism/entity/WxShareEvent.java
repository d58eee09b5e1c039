/*
 * Immutable carrier of one int id, fixed at construction and read only through getId.
 */
package com.callevel.tourism.entity;

public class WxShareEvent {
    private int id;

    public WxShareEvent(int id){
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
