/*
 * Holds the URL, width and height of six renditions of one picture: large, medium and small
 * thumbnails, and large, medium and small content. All eighteen values come in through the
 * constructor and are read back through getters, with no setters to change them later.
 */
package com.welrelia.orangedrivesafe.data;

public class Image {
    private String urlThumbnailLarge;
    private String urlThumbnailMedium;
    private String urlThumbnailSmall;
    /**
     * Widths and heights are plain ints with no range check, so zero or negative values pass
     * through unchanged.
     */
    private int widthThumbnailLarge;
    private int widthThumbnailMedium;
    private int widthThumbnailSmall;
    private int heightThumbnailLarge;
    private int heightThumbnailMedium;
    private int heightThumbnailSmall;
    /**
     * Content renditions follow the same large, medium, small layout as the thumbnails above, each
     * with its own URL, width and height.
     */
    private String urlContentLarge;
    private String urlContentMedium;
    private String urlContentSmall;
    private int widthContentLarge;
    private int widthContentMedium;
    private int widthContentSmall;
    private int heightContentLarge;
    private int heightContentMedium;
    private int heightContentSmall;

    /**
     * Arguments run in groups: the three thumbnail URLs, then their widths, then their heights,
     * each ordered large, medium, small; the content values follow in the same pattern. Swapping
     * two arguments of the same type still compiles, so callers must keep this order, e.g. width
     * 300 before height 200 for the large thumbnail.
     */
    public Image(String urlThumbnailLarge,String urlThumbnailMedium,String urlThumbnailSmall,int widthThumbnailLarge,int widthThumbnailMedium,int widthThumbnailSmall,
                 int heightThumbnailLarge,int heightThumbnailMedium,int heightThumbnailSmall,
                 String urlContentLarge,String urlContentMedium,String urlContentSmall,int widthContentLarge,int widthContentMedium,int widthContentSmall,
                 int heightContentLarge,int heightContentMedium,int heightContentSmall) {
        // Each argument is stored exactly as given, with no null check.
        this.urlThumbnailLarge = urlThumbnailLarge;
        this.urlThumbnailMedium = urlThumbnailMedium;
        this.urlThumbnailSmall = urlThumbnailSmall;
        this.widthThumbnailLarge = widthThumbnailLarge;
        this.widthThumbnailMedium = widthThumbnailMedium;
        this.widthThumbnailSmall = widthThumbnailSmall;
        this.heightThumbnailLarge = heightThumbnailLarge;
        this.heightThumbnailMedium = heightThumbnailMedium;
        this.heightThumbnailSmall = heightThumbnailSmall;
        this.urlContentLarge = urlContentLarge;
        this.urlContentMedium = urlContentMedium;
        this.urlContentSmall = urlContentSmall;
        this.widthContentLarge = widthContentLarge;
        this.widthContentMedium = widthContentMedium;
        this.widthContentSmall = widthContentSmall;
        this.heightContentLarge = heightContentLarge;
        this.heightContentMedium = heightContentMedium;
        this.heightContentSmall = heightContentSmall;
    }

    public String getUrlThumbnailLarge() {
        return urlThumbnailLarge;
    }

    public String getUrlThumbnailMedium() {
        return urlThumbnailMedium;
    }

    public String getUrlThumbnailSmall() {
        return urlThumbnailSmall;
    }

    public int getWidthThumbnailLarge() {
        return widthThumbnailLarge;
    }

    public int getWidthThumbnailMedium() {
        return widthThumbnailMedium;
    }

    public int getWidthThumbnailSmall() {
        return widthThumbnailSmall;
    }

    public int getHeightThumbnailLarge() {
        return heightThumbnailLarge;
    }

    public int getHeightThumbnailMedium() {
        return heightThumbnailMedium;
    }

    public int getHeightThumbnailSmall() {
        return heightThumbnailSmall;
    }

    /**
     * Content getters mirror the thumbnail getters above, one per field.
     */
    public String getUrlContentLarge() {
        return urlContentLarge;
    }

    public String getUrlContentMedium() {
        return urlContentMedium;
    }

    public String getUrlContentSmall() {
        return urlContentSmall;
    }

    public int getWidthContentLarge() {
        return widthContentLarge;
    }

    public int getWidthContentMedium() {
        return widthContentMedium;
    }

    public int getWidthContentSmall() {
        return widthContentSmall;
    }

    public int getHeightContentLarge() {
        return heightContentLarge;
    }

    public int getHeightContentMedium() {
        return heightContentMedium;
    }

    public int getHeightContentSmall() {
        return heightContentSmall;
    }
}
