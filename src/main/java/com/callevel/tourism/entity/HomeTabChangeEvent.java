/*
 * Event object wrapping one boolean, read with isIs and still changeable through setIs after
 * construction.
 */
package com.callevel.tourism.entity;

/**
 * 首页底部切换 tab / 注册完成时发出的事件。
 */
public class HomeTabChangeEvent {
    private boolean is;
    public HomeTabChangeEvent(boolean is)
    {
        this.is=is;
    }
    public boolean isIs() {
        return is;
    }

    public void setIs(boolean is) {
        this.is = is;
    }
}
