/*
 * Wraps one boolean login outcome, given to the constructor and changeable later through its
 * setter.
 */
package com.callevel.tourism.entity;

/**
 * Description: 微信登录结果的事件实体
 **/
public class WxLoginEvent {
    private boolean iswxlogin;

    public WxLoginEvent(boolean iswxlogin) {
        this.iswxlogin = iswxlogin;
    }

    public boolean isIswxlogin() {
        return iswxlogin;
    }

    public void setIswxlogin(boolean iswxlogin) {
        this.iswxlogin = iswxlogin;
    }
}
