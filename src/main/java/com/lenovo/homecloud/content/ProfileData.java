package com.lenovo.homecloud.content;

/**
 * Contact profile made of nullable strings. Phone and email formats are not checked.
 * TaskService and TaskDao keep sync records in it: phone holds the path, address the type ("1"
 * folder), company the modified time, name the sync status, email the size and title the lock flag.
 */
public class ProfileData {
    private String name;
    private String phone;
    private String email;
    private String address;
    private String company;
    private String title;
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    
}
