/*
 * Holds a place's display text and coordinates, set once in the constructor and only read
 * afterwards. Equality covers all four fields, so it can serve as a key in hash-based collections.
 */
package com.welrelia.orangedrivesafe.data;

import java.util.Objects;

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

    /**
     * Two addresses match when they name the same place; the alert code matches a passed camera by
     * its address after the lists are reloaded.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and a subclass instance may compare equal.
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        // Coordinates compare exactly with ==, so a place reloaded with a slightly different value
        // is a different address. Objects.equals lets a null title or description match null.
        return latitude == other.latitude && longitude == other.longitude
                && Objects.equals(title, other.title) && Objects.equals(description, other.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, description, latitude, longitude);
    }
}
