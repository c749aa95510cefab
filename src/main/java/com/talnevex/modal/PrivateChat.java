/*
 * Holds one private conversation entry: the other side's picture and name, a date, a seen value,
 * the message text and type, a sent value, and two int ids, id and cid. The constructor sets all
 * nine fields. Only date and seen can be replaced later, through setDate and setSeen.
 */
package com.talnevex.modal;

public class PrivateChat {
    private String profile_img;
    private String name;
    private String date;
    private String seen;
    private String msg_text;
    private int id;
    private int cid;
    private String type;
    private String sent;

    /**
     * id and cid sit between msg_text and type; both are ints, so swapping them still compiles.
     */
    public PrivateChat(String profile_img, String name, String date, String seen, String msg_text, int id, int cid, String type, String sent) {
        this.profile_img = profile_img;
        this.name = name;
        this.date = date;
        this.seen = seen;
        this.msg_text = msg_text;
        this.id = id;
        this.cid = cid;
        this.type = type;
        this.sent = sent;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public int getId() {
        return id;
    }

    public int getCid() {
        return cid;
    }

    public String getType() {
        return type;
    }

    public String getSent() {
        return sent;
    }
}
