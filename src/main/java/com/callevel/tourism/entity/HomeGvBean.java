/*
 * Plain data holder for one home-page category entry: numeric id, display name and a nested avatar
 * object, all read and written through getters and setters.
 */
package com.callevel.tourism.entity;

/**
 * 首页分类(/v1/event_classifies 的 infos 列表项)。
 */
public class HomeGvBean {
    private int id;
    private String name;
    private AvatarBean avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AvatarBean getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarBean avatar) {
        this.avatar = avatar;
    }

    /**
     * Nested avatar object whose only content is the image url string.
     */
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
