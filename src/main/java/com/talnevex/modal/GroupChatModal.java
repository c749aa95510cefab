package com.talnevex.modal;

public class GroupChatModal {
    private String sender;
    private String profile_img;
    private String name;
    private String date;
    private String seen;
    private String msg_text;
    private int id;

    public GroupChatModal(String sender, String profile_img, String name, String date, String seen, String msg_text, int id) {
        this.sender = sender;
        this.profile_img = profile_img;
        this.name = name;
        this.date = date;
        this.seen = seen;
        this.msg_text = msg_text;
        this.id = id;
    }

    public String getSender() {
        return sender;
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

    public String getMsg_text() {
        return msg_text;
    }

    public int getId() {
        return id;
    }
}
