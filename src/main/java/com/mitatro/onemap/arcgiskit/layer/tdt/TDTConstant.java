package com.mitatro.onemap.arcgiskit.layer.tdt;

import com.esri.core.geometry.Point;

/**
 * 天地图 CGCS2000 (经纬度, "c") 瓦片格网: 原点 (-180, 90), 256 像素瓦片, 第 L 级分辨率 1.40625 / 2^L 度,
 * 比例尺按 96 dpi 计算 (1 度 = π·6378137/180 米).
 */
public class TDTConstant {
    public static final Point ORIGIN_2000 = new Point(-180, 90);
    public static final double[] RESOLUTIONS_2000 = new double[18];
    public static final double[] SCALES = new double[18];

    static {
        for (int level = 0; level < RESOLUTIONS_2000.length; level++) {
            RESOLUTIONS_2000[level] = 1.40625 / Math.pow(2, level);
            SCALES[level] = RESOLUTIONS_2000[level] * (Math.PI * 6378137 / 180) * 96 / 0.0254;
        }
    }
}
