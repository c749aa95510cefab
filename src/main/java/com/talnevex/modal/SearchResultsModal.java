/*
 * Holds one search hit: picture, name, status, location, profession and the user's int id. Every
 * field is set by the constructor and exposed by a getter, with no setters, so an instance never
 * changes after it is built.
 */
package com.talnevex.modal;

public class SearchResultsModal {
    private String profile_img;
    private String name;
    private String status;
    private String location;
    private String profession;
    private int id;

    public SearchResultsModal(String profile_img, String name, String status, String location, String profession, int id) {
        this.profile_img = profile_img;
        this.name = name;
        this.status = status;
        this.location = location;
        this.profession = profession;
        this.id = id;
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

    public String getLocation() {
        return location;
    }

    public String getProfession() {
        return profession;
    }

    public int getId() {
        return id;
    }
}
