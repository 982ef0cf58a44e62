/*
 * Holds one camera's fixed details (id, speed limit value and unit, audio URL, address) plus a
 * growable list of images. Everything except the image list is set once in the constructor and
 * only read back through getters.
 */
package com.welrelia.orangedrivesafe.data;

import java.util.ArrayList;

public class Camera {
    private int id;
    private int speedLimitValue;
    private String speedLimitUnit;
    private String urlAudio;
    private Address address;
    private ArrayList<Image> images;

    public Camera(int id,int speedLimitValue,String speedLimitUnit,String urlAudio,Address address) {
        this.id = id;
        this.speedLimitValue = speedLimitValue;
        this.speedLimitUnit = speedLimitUnit;
        this.urlAudio = urlAudio;
        this.address = address;
        images = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void addImage(Image image) {
        this.images.add(image);
    }

    public void addAllImages(ArrayList<Image> newImages) {
        this.images.addAll(newImages);
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes this camera's
     * images too.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public int getSpeedLimitValue() {
        return speedLimitValue;
    }

    public String getSpeedLimitUnit() {
        return speedLimitUnit;
    }

    public Address getAddress() {
        return address;
    }

    public String getUrlAudio() {
        return urlAudio;
    }
}
