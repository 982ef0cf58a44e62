/*
 * Holds one HAZARD_NEWS_DB row. Every field is a boxed type or String, so a SQL NULL reads back as
 * null, and HazardNewsDBDao copies fields in and out through the all-argument constructor, the
 * getters and the setters.
 */
package database;

/**
 * Entity mapped to table "HAZARD_NEWS_DB": one stored news item, with its hazard's fields when it
 * has one. In the form greenDAO 2.1's generator gives.
 */
public class HazardNewsDB {
    /**
     * Null until the row is inserted; HazardNewsDBDao then writes the rowid SQLite assigned back
     * through setHazardNewsId.
     */
    private Long hazardNewsId;
    private String title;
    private String message;
    private String authority_id;
    private String authority_address;
    private String authority_name;
    /**
     * creationDate and timestamp are stored in INTEGER columns exactly as given; nothing here
     * converts them.
     */
    private Long creationDate;
    private String level;
    private Long timestamp;
    /**
     * Persisted as 1 or 0, and any nonzero value reads back as true. Unboxing a null
     * getHasHazardNews() in a condition throws NullPointerException.
     */
    private Boolean hasHazardNews;
    /**
     * An integer column with no constraint tying it to another table in this schema.
     */
    private Integer hazardId;
    /**
     * A single text field, unlike the Address object used for cameras and hazards.
     */
    private String address;
    /**
     * Latitude and longitude are separate nullable Doubles, and either can be null on its own.
     */
    private Double locationLatitude;
    private Double locationLongitude;
    private String type_code;
    private String type_name;
    /**
     * Three content URLs by size; only the URLs are kept, with no widths or heights.
     */
    private String smallContentUrl;
    private String mediumContentUrl;
    private String largeContentUrl;

    /**
     * Leaves every field null; an entity built this way and inserted gets NULL in every column and
     * an id assigned by SQLite.
     */
    public HazardNewsDB() {
    }

    /**
     * Parameter order equals the property ordinals 0 to 18 in HazardNewsDBDao.Properties, and
     * readEntity relies on that order when it passes cursor columns by position. Swapping two
     * neighbours of the same type compiles but mixes up their columns.
     */
    public HazardNewsDB(Long hazardNewsId, String title, String message, String authority_id, String authority_address, String authority_name, Long creationDate, String level, Long timestamp, Boolean hasHazardNews, Integer hazardId, String address, Double locationLatitude, Double locationLongitude, String type_code, String type_name, String smallContentUrl, String mediumContentUrl, String largeContentUrl) {
        this.hazardNewsId = hazardNewsId;
        this.title = title;
        this.message = message;
        this.authority_id = authority_id;
        this.authority_address = authority_address;
        this.authority_name = authority_name;
        this.creationDate = creationDate;
        this.level = level;
        this.timestamp = timestamp;
        this.hasHazardNews = hasHazardNews;
        this.hazardId = hazardId;
        this.address = address;
        this.locationLatitude = locationLatitude;
        this.locationLongitude = locationLongitude;
        this.type_code = type_code;
        this.type_name = type_name;
        this.smallContentUrl = smallContentUrl;
        this.mediumContentUrl = mediumContentUrl;
        this.largeContentUrl = largeContentUrl;
    }

    public Long getHazardNewsId() {
        return hazardNewsId;
    }

    /**
     * Also called by HazardNewsDBDao.updateKeyAfterInsert with the new rowid.
     */
    public void setHazardNewsId(Long hazardNewsId) {
        this.hazardNewsId = hazardNewsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The underscored names follow the Properties entries and column names, such as AUTHORITY_ID,
     * and must stay in step with them.
     */
    public String getAuthority_id() {
        return authority_id;
    }

    public void setAuthority_id(String authority_id) {
        this.authority_id = authority_id;
    }

    public String getAuthority_address() {
        return authority_address;
    }

    public void setAuthority_address(String authority_address) {
        this.authority_address = authority_address;
    }

    public String getAuthority_name() {
        return authority_name;
    }

    public void setAuthority_name(String authority_name) {
        this.authority_name = authority_name;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getHasHazardNews() {
        return hasHazardNews;
    }

    public void setHasHazardNews(Boolean hasHazardNews) {
        this.hasHazardNews = hasHazardNews;
    }

    public Integer getHazardId() {
        return hazardId;
    }

    public void setHazardId(Integer hazardId) {
        this.hazardId = hazardId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLocationLatitude() {
        return locationLatitude;
    }

    public void setLocationLatitude(Double locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public Double getLocationLongitude() {
        return locationLongitude;
    }

    public void setLocationLongitude(Double locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public String getType_code() {
        return type_code;
    }

    public void setType_code(String type_code) {
        this.type_code = type_code;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getSmallContentUrl() {
        return smallContentUrl;
    }

    public void setSmallContentUrl(String smallContentUrl) {
        this.smallContentUrl = smallContentUrl;
    }

    public String getMediumContentUrl() {
        return mediumContentUrl;
    }

    public void setMediumContentUrl(String mediumContentUrl) {
        this.mediumContentUrl = mediumContentUrl;
    }

    public String getLargeContentUrl() {
        return largeContentUrl;
    }

    public void setLargeContentUrl(String largeContentUrl) {
        this.largeContentUrl = largeContentUrl;
    }

}
