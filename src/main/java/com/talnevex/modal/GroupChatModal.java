/*
 * Carries one group's entry: sender, picture, name, date, message type, message text and the
 * group's int id. The constructor fills every field except seen, so getSeen returns null for every
 * instance. Only the date can be replaced later, through setDate; all other values stay as
 * constructed.
 */
package com.talnevex.modal;

public class GroupChatModal {
    private String sender;
    private String profile_img;
    private String name;
    private String date;
    private String seen; // no list call reports a group's seen state, so it stays unset
    private String type;
    private String msg_text;
    private int id;

    /**
     * The argument order matters: sender comes before profile_img, and type comes before msg_text,
     * all as plain strings, so swapped arguments still compile.
     */
    public GroupChatModal(String sender, String profile_img, String name, String date, String type, String msg_text, int id) {
        this.sender = sender;
        this.profile_img = profile_img;
        this.name = name;
        this.date = date;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public int getId() {
        return id;
    }
}
