/*
 * Holds one notification as six strings: title, subtitle, date, type, id and img. All are set once
 * by the constructor and only read afterwards. Unlike the other list models here, the id is kept
 * as text rather than an int.
 */
package com.talnevex.modal;

public class NotificationsListModel {
    private String title;
    private String subtitle;
    private String date;
    private String type;
    private String id;
    private String img;

    public NotificationsListModel(String title, String subtitle, String date, String type, String id, String img) {
        this.title = title;
        this.subtitle = subtitle;
        this.date = date;
        this.type = type;
        this.id = id;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }
}
