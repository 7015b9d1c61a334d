package com.soltazo.onemap.bean;

/**
 * Service reply with a status (1 = ok) and one data row of type T.
 */
public class RowServiceResult<T> {
    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
