package com.esri.core.internal.tasks;

import java.util.Map;

/** Stand-in for the map runtime's task input (the real runtime cannot be had): checked, then sent as request parameters. */
public abstract class TaskParameters {
    public abstract boolean validate();

    public abstract Map<String, String> generateRequestParams();
}
