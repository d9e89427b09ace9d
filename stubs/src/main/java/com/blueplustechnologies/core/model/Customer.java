package com.blueplustechnologies.core.model;

/**
 * Stand-in for the core library's Customer model (the maker's library is served by no registry):
 * the members that the app calls, written to and read from JSON by Gson.
 */
public class Customer {
    private Integer id;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
