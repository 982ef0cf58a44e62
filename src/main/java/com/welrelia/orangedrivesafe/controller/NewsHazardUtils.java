/*
 * Maps hazard level strings ("red", "green", "yellow", compared case-insensitively) to drawable
 * and color resource ids, and turns timestamps and calendars into day counts and display strings.
 * The three icon methods fall back to red for unknown levels, getToolbarCategoryIcon returns -1
 * and getLevelColor returns the black text color. The date helpers work in the device's default
 * time zone through Calendar.
 */
package com.welrelia.orangedrivesafe.controller;

import com.welrelia.orangedrivesafe.R;

import java.util.Calendar;
import java.util.Date;

public class NewsHazardUtils {


    /**
     * Green and yellow get their own close button; red and any other text give the red one. A null
     * level throws NullPointerException because equalsIgnoreCase is called on it.
     */
    public static int getHazardLevelIconClose(String level) {
        int hazardIcon = R.drawable.mapdetails_close_red_btn;
        if (!level.equalsIgnoreCase("red")) {
            if (level.equalsIgnoreCase("green")) {
                hazardIcon = R.drawable.mapdetails_close_green_btn;
            } else if (level.equalsIgnoreCase("yellow")) {
                hazardIcon = R.drawable.mapdetails_close_yellow_btn;
            }
        }
        return hazardIcon;
    }

    /**
     * Same mapping and fallback to red as getHazardLevelIconClose, for the hazard map marker.
     */
    public static int getHazardLevelIconMarker(String level) {
        int hazardIcon = R.drawable.mapdetails_hazard_red_icn;
        if (!level.equalsIgnoreCase("red")) {
            if (level.equalsIgnoreCase("green")) {
                hazardIcon = R.drawable.mapdetails_hazard_green_icn;
            } else if (level.equalsIgnoreCase("yellow")) {
                hazardIcon = R.drawable.mapdetails_hazard_yellow_icn;
            }
        }
        return hazardIcon;
    }

    /**
     * Same mapping and fallback to red, for the news map marker.
     */
    public static int getNewsLevelIconMarker(String level){
       int hazardIcon = R.drawable.mapdetails_news_red_icn;
        if (!level.equalsIgnoreCase("red")) {
            if (level.equalsIgnoreCase("green")) {
                hazardIcon = R.drawable.mapdetails_news_green_icn;
            } else if (level.equalsIgnoreCase("yellow")) {
                hazardIcon = R.drawable.mapdetails_news_yellow_icn;
            }
        }
        return hazardIcon;
    }


    public static int getToolbarCategoryIcon(String level) {
        // An unknown level gives -1, which is not a valid resource id, so callers have to check it
        // before use.
        return level.equalsIgnoreCase("red") ? R.drawable.mapdetails_hazard_red_icn : level.equalsIgnoreCase("green") ? R.drawable.mapdetails_hazard_green_icn : level.equalsIgnoreCase("yellow") ? R.drawable.mapdetails_hazard_yellow_icn : -1;
    }


    public static int getLevelColor(String level) {
        // The literals are the receivers here, so a null level falls through to black_text_color
        // instead of throwing.
        return "red".equalsIgnoreCase(level) ? R.color.red_hazard :
                "green".equalsIgnoreCase(level) ? R.color.green_hazard :
                        "yellow".equalsIgnoreCase(level) ? R.color.yellow_hazard
                                : R.color.black_text_color;
    }

    public static Calendar timestampToCalendar(long timestamp){
        // The timestamp is read as milliseconds since the epoch, as Date expects.
        Date date = new Date(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Calendar days from c1 to c2 (midnight to midnight, rounded over days of 23 or 25 hours).
     * Negative when c2 is before c1.
     */
    public static long getDaysDifference(Calendar c1, Calendar c2) {
        // Both ends move to midnight first, so time of day is ignored: 23:59 on one day to 00:01
        // on the next gives 1.
        Date d1 = startOfDay(c1).getTime();
        Date d2 = startOfDay(c2).getTime();

        long t1 = d1.getTime();
        long t2 = d2.getTime();
        // Rounding absorbs daylight-saving shifts: a 23-hour span is 23/24 ≈ 0.96 and rounds to 1.
        long diffDays = Math.round((t2-t1) / (24 * 60 * 60 * 1000.0));
        return diffDays;
    }

    private static Calendar startOfDay(Calendar calendar) {
        // Works on a clone so the caller's Calendar is left unchanged.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public static String calendarToString(Calendar calendar){
        StringBuilder builder = new StringBuilder();
        // DAY_OF_MONTH 5 with MONTH 2 gives "5 Mar", then a space and the year.
        builder.append(calendar.get(Calendar.DAY_OF_MONTH)+" ");

       // MONTH is zero-based, so 0 is January; a value with no case appends no month name.
       switch(calendar.get(Calendar.MONTH)){
           case 0:
               builder.append("Jan");
               break;
           case 1:
               builder.append("Feb");
               break;
           case 2:
               builder.append("Mar");
               break;
           case 3:
               builder.append("Apr");
               break;
           case 4:
               builder.append("May");
               break;
           case 5:
               builder.append("Jun");
               break;
           case 6:
               builder.append("Jul");
               break;
           case 7:
               builder.append("Aug");
               break;
           case 8:
               builder.append("Sep");
               break;
           case 9:
               builder.append("Oct");
               break;
           case 10:
               builder.append("Nov");
               break;
           case 11:
               builder.append("Dec");
               break;
       }
       builder.append(" " + calendar.get(Calendar.YEAR));
       return builder.toString();
    }

}
