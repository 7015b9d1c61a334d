package com.soltazo.onemap.bean;

import com.mitatro.onemap.commonkit.util.DateTimeUtil;

import java.util.Map;

/**
 * A row of the inspection history: a day header, or one route read from the record's sysData
 * (StartTime, EndTime as yyyy-MM-dd HH:mm:ss, UseTime in seconds, Length in km, Shape as WKT),
 * the keys the route upload sends.
 */
public class InspectHistoryData {
    private boolean isTitle;
    private String title;
    private String startTime;
    private String endTime;
    private String distance;
    private String time;
    private String shape;

    public InspectHistoryData() {
    }

    public InspectHistoryData(Map<String, Object> sysData) {
        startTime = text(sysData.get("StartTime"));
        endTime = text(sysData.get("EndTime"));
        shape = text(sysData.get("Shape"));
        title = DateTimeUtil.format(startTime, DateTimeUtil.FormatDashDateTime, DateTimeUtil.FormatLongDate);
        distance = String.format("%.2f km", number(sysData.get("Length")));
        time = DateTimeUtil.formatTime(number(sysData.get("UseTime")));
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static double number(Object value) {
        try {
            return Double.parseDouble(text(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public String getShape() {
        return shape;
    }
}
