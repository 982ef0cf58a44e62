/*
 * Mirrors the JSON of a news list reply so that Gson can fill it. The reply has a meta block with
 * a status code, a timestamp and paging fields, and a data list of news entries. Each entry
 * carries its authority and the hazard it concerns. That hazard holds its type, location, flags,
 * audio link and images, and each image groups six sized renditions.
 */
package com.welrelia.orangedrivesafe.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewsHazardReceipt {

    @SerializedName("meta")
    @Expose
    public Meta meta;
    @SerializedName("data")
    @Expose
    public List<NewsHazardObject> data = new ArrayList();


    /**
     * SmallThumbnail, SmallContent, MediumThumbnail, LargeThumbnail, MediumContent and
     * LargeContent share the same url, width and height fields; each is named after the key it
     * fills in Images.
     */
    public class SmallThumbnail {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("width")
        @Expose
        public Integer width;
        @SerializedName("height")
        @Expose
        public Integer height;
    }


    public class SmallContent {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("width")
        @Expose
        public Integer width;
        @SerializedName("height")
        @Expose
        public Integer height;
    }

    public class MediumThumbnail {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("width")
        @Expose
        public Integer width;
        @SerializedName("height")
        @Expose
        public Integer height;
    }

    /**
     * Holds only an audio link; it fills HazardObj.locationAudio.
     */
    public class LocationAudio {

        @SerializedName("url")
        @Expose
        public String url;
    }

    public class LargeThumbnail {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("width")
        @Expose
        public Integer width;
        @SerializedName("height")
        @Expose
        public Integer height;
    }
    public class MediumContent {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("width")
        @Expose
        public Integer width;
        @SerializedName("height")
        @Expose
        public Integer height;
    }

    public class LargeContent {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("width")
        @Expose
        public Integer width;
        @SerializedName("height")
        @Expose
        public Integer height;
    }
    /**
     * Groups the six renditions of one picture under fixed keys; any key missing from the reply
     * leaves its field null.
     */
    public class Images {

        @SerializedName("largeThumbnail")
        @Expose
        public LargeThumbnail largeThumbnail;
        @SerializedName("mediumThumbnail")
        @Expose
        public MediumThumbnail mediumThumbnail;
        @SerializedName("smallThumbnail")
        @Expose
        public SmallThumbnail smallThumbnail;
        @SerializedName("largeContent")
        @Expose
        public LargeContent largeContent;
        @SerializedName("mediumContent")
        @Expose
        public MediumContent mediumContent;
        @SerializedName("smallContent")
        @Expose
        public SmallContent smallContent;
    }

    /**
     * Shares its simple name with data.Image, which is a flat class, so a file that uses both must
     * qualify one of them.
     */
    public class Image {

        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("images")
        @Expose
        public Images images;
    }

    public class NewsHazardObject {

        @SerializedName("db")
        @Expose
        public String db;
        @SerializedName("hazardNewsId")
        @Expose
        public Integer hazardNewsId;
        @SerializedName("level")
        @Expose
        public String level;
        @SerializedName("title")
        @Expose
        public String title;
        @SerializedName("message")
        @Expose
        public String message;
        /**
         * A primitive long, so a missing creationDate reads as 0 rather than null, unlike the
         * boxed fields.
         */
        @SerializedName("creationDate")
        @Expose
        public long creationDate;
        @SerializedName("authority")
        @Expose
        public Authority authority;
        @SerializedName("hazard")
        @Expose
        public HazardObj hazard;

    }

    public class HazardObj {

        @SerializedName("type")
        public Type type;
        @SerializedName("hazardId")
        @Expose
        public Integer hazardId;
        @SerializedName("level")
        @Expose
        public String level;
        @SerializedName("images")
        @Expose
        public List<Image> images = new ArrayList();
        /**
         * Latitude and longitude are boxed and stay null when absent, so unboxing them without a
         * check throws.
         */
        @SerializedName("locationLatitude")
        @Expose
        public Double locationLatitude;
        @SerializedName("locationLongitude")
        @Expose
        public Double locationLongitude;
        @SerializedName("address")
        @Expose
        public String address;
        /**
         * A boxed Boolean here, while data.Hazard keeps this flag as a String, so copying it
         * across needs a conversion.
         */
        @SerializedName("hasHazardNews")
        @Expose
        public Boolean hasHazardNews;
        @SerializedName("locationAudio")
        @Expose
        public LocationAudio locationAudio;

    }

    public class Authority {

        @SerializedName("authorityId")
        @Expose
        public String authorityId;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("address")
        @Expose
        public String address;
    }


    public class Meta {

        @SerializedName("code")
        @Expose
        public Integer code;
        /**
         * ts and hasPaging are primitives, so they default to 0 and false when their keys are
         * absent.
         */
        @SerializedName("ts")
        @Expose
        public long ts;
        @SerializedName("hasPaging")
        @Expose
        public boolean hasPaging;
        @SerializedName("nextUrl")
        @Expose
        public String nextUrl;

    }

    public class Type {

        @SerializedName("code")
        @Expose
        public String code;
        @SerializedName("name")
        @Expose
        public String name;
    }


}
