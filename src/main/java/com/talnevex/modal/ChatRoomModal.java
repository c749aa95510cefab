/*
 * Holds one chatroom entry: its picture, name, a count string and an int id. Only the count can
 * change after construction, through setCount; the other fields are fixed by the constructor.
 */
package com.talnevex.modal;

public class ChatRoomModal {
    private String profile_img;
    private String name;
    private String count;
    private int id;

    public ChatRoomModal(String profile_img, String name, String count, int id) {
        this.profile_img = profile_img;
        this.name = name;
        this.count = count;
        this.id = id;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }
}
