package com.soltazo.onemap.bean.appVersion;

/**
 * Data of the app-version reply; nothing in the app reads its fields.
 */
public class DataBean {
}
