/*
 * Carries a refresh flag and an int type; its only constructor requires both, there is no
 * no-argument constructor, and setters can still change either later.
 */
package com.callevel.tourism.entity;

/**
 * Description: 控制Wish列表是否刷新的事件 若有变化则进行列表刷新 若没有则不用刷
 **/
public class WishRefreshEvent {
    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    private boolean refresh;
    private int type;
    public WishRefreshEvent(boolean refresh,int type){
        this.refresh = refresh;
        this.type = type;
    }
}
