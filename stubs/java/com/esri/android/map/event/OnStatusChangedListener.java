package com.esri.android.map.event;

/**
 * Stand-in for the map runtime's status listener (the real runtime cannot be had): the map reports
 * INITIALIZED through it, layers keep their status in it.
 */
public interface OnStatusChangedListener {
    void onStatusChanged(Object source, STATUS status);

    enum STATUS {
        INITIALIZED(0), LAYER_LOADED(1), INITIALIZATION_FAILED(-1000), LAYER_LOADING_FAILED(-1001);

        private final int value;

        STATUS(int value) {
            this.value = value;
        }

        /** The status with that value, or null. */
        public static STATUS fromInt(int value) {
            for (STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }
}
