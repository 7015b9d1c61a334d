package com.soltazo.onemap.bean.config;

/**
 * One init configuration module: its name, a label and the configured value.
 */
public class ModuleBean {
    private String name;
    private String label;
    private String config;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getConfig() {
        return config;
    }
}
