package com.blueplustechnologies.core.model;

/**
 * Stand-in for the core library's City model (the maker's library is served by no registry): the
 * members that the app calls, read from the backend's JSON by Gson.
 */
public class City {
    private Integer id;
    private String city;
    private String name1;
    private String name2;
    private String name3;

    public Integer getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public String getName3() {
        return name3;
    }
}
