/*
 * Builds a label, value and unit triple from one string-map entry, where a key written as
 * name$unit supplies the unit.
 */
package com.soltazo.onemap.bean;

import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.Map;

public class QueryAttr {
    String attrKey;
    String attrValue;
    String attrUnit;

    public QueryAttr() {
        attrKey = "";
        attrValue = "";
        attrUnit = "";
    }

    public QueryAttr(String key, String value, String unit) {
        attrKey = key;
        attrValue = value;
        attrUnit = unit;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public String getAttrUnit() {
        return attrUnit;
    }

    public String getFormatKey() {
        return attrKey + "：";
    }

    /**
     * With no unit the raw value is returned as is. With a unit, an empty value gives an empty
     * string so a bare unit never shows; otherwise value and unit are joined.
     */
    public String getUnitValue() {
        if (StringUtil.isEmpty(attrUnit)) {
            return attrValue;
        } else {
            if (StringUtil.isEmpty(attrValue)) {
                return "";
            }
            return attrValue + attrUnit;
        }
    }

    /**
     * The lookup uses the full key, unit part included: key area$m2 mapped to 12 gives key area,
     * value 12, unit m2. A null map or absent key keeps the key unchanged with empty value and
     * unit.
     */
    public static QueryAttr generate(Map<String, String> list, String key) {
        String value = "";
        String unit = "";
        try {
            if (list != null && list.containsKey(key)) {
                value = list.get(key);
                if (key.contains("$")) {
                    int index = key.indexOf("$");
                    unit = key.substring(index + 1);
                    key = key.substring(0, index);
                }
            }
        } catch (Exception e) {
            value = "";
            unit = "";
        }

        return new QueryAttr(key, value, unit);
    }
}
