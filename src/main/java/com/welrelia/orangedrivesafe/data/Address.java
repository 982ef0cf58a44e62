package com.welrelia.orangedrivesafe.data;

/**
 * Where a camera or hazard is: a title and description to show, and its coordinates.
 */
public class Address {
    private String title;
    private String description;
    private double latitude;
    private double longitude;

    public Address(String title, String description, double latitude, double longitude) {
        this.title = title;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
