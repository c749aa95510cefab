/*
 * Holds one contact entry: picture, name, status text and two int ids, id and cid. The constructor
 * sets all five fields, and there are only getters, so an instance never changes after it is
 * built.
 */
package com.talnevex.modal;

public class ContactListModal {
    private String profile_img;
    private String name;
    private String status;
    private int id;
    private int cid;

    public ContactListModal(String profile_img, String name, String status, int id, int cid) {
        this.profile_img = profile_img;
        this.name = name;
        this.status = status;
        this.id = id;
        this.cid = cid;
    }

    public String getProfile_img() {
        return profile_img;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public int getId() {
        return id;
    }

    public int getCid() {
        return cid;
    }
}
