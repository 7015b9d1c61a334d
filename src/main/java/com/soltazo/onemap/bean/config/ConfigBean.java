package com.soltazo.onemap.bean.config;

//配置信息
public class ConfigBean {

    //版权信息
    private ConfigItem copyRight;
    //联系电话
    private ConfigItem tel;
    //    单位名称
    private ConfigItem unit;
    //    更新地址
    private String updateUrl;

    public ConfigBean() {

    }

    public ConfigBean(String copyRightLabel, String copyRight, String telLabel, String tel, String unit, String updateUrl) {

        this.copyRight = new ConfigItem(copyRightLabel, copyRight);
        if (telLabel != null && !telLabel.equals("")) {
            this.tel = new ConfigItem(telLabel, tel);
        }
        this.unit = new ConfigItem("", unit);
        this.updateUrl = updateUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public ConfigItem getCopyRight() {
        return copyRight;
    }

    public void setCopyRight(ConfigItem copyRight) {
        this.copyRight = copyRight;
    }

    public ConfigItem getTel() {
        return tel;
    }

    public void setTel(ConfigItem phone) {
        this.tel = phone;
    }

    public ConfigItem getUnit() {
        return unit;
    }

    public void setUnit(ConfigItem unit) {
        this.unit = unit;
    }

    public class ConfigItem {
        //是否可用
        private boolean isEnabled;
        //显示在页面上的名称
        private String label;
        //具体内容
        private String config;


        /**
         * A no-argument item starts disabled with null label and config, while the two-argument
         * form marks it enabled.
         */
        public ConfigItem() {

            this.isEnabled = false;
        }

        public ConfigItem(String label, String config) {
            this.isEnabled = true;
            this.label = label;
            this.config = config;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getConfig() {
            return config;
        }

        public void setConfig(String config) {
            this.config = config;
        }
    }
}
