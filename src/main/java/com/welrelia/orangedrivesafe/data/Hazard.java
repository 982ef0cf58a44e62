/*
 * Holds one hazard's type code and name, level, audio URL, address and news flag, plus a growable
 * image list. After construction, only the image list and the news flag change, through addImage,
 * addAllImages and setHasHazardNews.
 */
package com.welrelia.orangedrivesafe.data;

import java.util.ArrayList;

public class Hazard {
    private int hazardId;
    private String typeCode;
    private String typeName;
    private String level;
    private String urlAudio;
    private Address address;
    private ArrayList<Image> images;
    private String hasHazardNews;

    public Hazard(int hazardId,String typeCode,String typeName,String level,String urlAudio,Address address,String hasHazardNews) {
        this.hazardId = hazardId;
        this.typeCode = typeCode;
        this.typeName = typeName;
        this.level = level;
        this.urlAudio = urlAudio;
        this.address = address;
        images = new ArrayList<>();
        this.hasHazardNews = hasHazardNews;
    }

    /**
     * Returns hazardId under the same getId name that Camera uses.
     */
    public int getId() {
        return hazardId;
    }

    public void addImage(Image image) {
        this.images.add(image);
    }

    /**
     * Appends the new images in their given order after any already added; passing a null list
     * makes ArrayList.addAll throw NullPointerException.
     */
    public void addAllImages(ArrayList<Image> newImages) {
        this.images.addAll(newImages);
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public Address getAddress() {
        return address;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getLevel() {
        return level;
    }

    public String getUrlAudio() {
        return urlAudio;
    }

    public String getHasHazardNews() {
        return hasHazardNews;
    }

    public void setHasHazardNews(String hasHazardNews) {
        this.hasHazardNews = hasHazardNews;
    }
}
