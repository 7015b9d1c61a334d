package com.soltazo.onemap.bean.file;

/**
 * Reply of the file upload: status (1 = ok), message and the ids of the stored files.
 */
public class UploadFile {
    private int status;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String[] lstID;

        public String[] getLstID() {
            return lstID;
        }
    }
}
