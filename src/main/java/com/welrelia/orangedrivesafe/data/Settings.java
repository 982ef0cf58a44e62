/*
 * OrmLite maps this class to the settings table: each annotated field becomes a column of the same
 * name, and the public constructor fills everything except id.
 */
package com.welrelia.orangedrivesafe.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The single row of the OrmLite Settings table in OrangeDrive.db.
 */
@DatabaseTable(tableName = "settings")
public class Settings {
    /**
     * OrmLite assigns id when the row is created, so an object built with the public constructor
     * keeps id 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String token;
    @DatabaseField
    private String shareURL;
    @DatabaseField
    private String hashtag;
    @DatabaseField
    private String email;
    @DatabaseField
    private String locale;

    // OrmLite builds rows through the no-argument constructor.
    Settings() {
    }

    public Settings(String token, String shareURL, String hashtag, String email, String locale) {
        this.token = token;
        this.shareURL = shareURL;
        this.hashtag = hashtag;
        this.email = email;
        this.locale = locale;
    }
}
