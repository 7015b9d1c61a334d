/*
 * Pairs a numeric filter code with a display name and provides constants for five preset choices,
 * with codes 0, 3, 7, 30 and 90, each matched by a name constant.
 */
package com.soltazo.onemap.bean;

public class InspectFilterData {
    private int code;
    private String name;
    public static final int ALL = 0;
    public static final int Week = 7;
    public static final int ThreeDay = 3;
    public static final int Month = 30;
    public static final int ThreeMonth = 90;

    public static final String NameForALL = "全部";
    public static final String NameForWeek = "最近一周";
    public static final String NameForThreeDay = "最近三天";
    public static final String NameForMonth = "最近一个月";
    public static final String NameForThreeMonth = "最近三个月";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores both values as given; nothing checks that the code and name match one of the preset
     * constants.
     */
    public InspectFilterData(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
