package com.esri.core.internal.tasks;

import com.esri.core.internal.io.handler.ResponseListener;
import com.esri.core.io.UserCredentials;

import java.io.Serializable;

/**
 * Stand-in for the map runtime's task base (the real runtime cannot be had): holds the input, the
 * service URL, the credentials and the listener that a task's execute() works with.
 */
public abstract class d_2<T> implements Serializable {
    protected TaskParameters actionInput;
    protected String serviceURL;
    private final UserCredentials credentials;
    private final TaskListener<T> listener;

    public d_2(TaskParameters input, String url, UserCredentials credentials) {
        this(input, url, credentials, null);
    }

    public d_2(TaskParameters input, String url, UserCredentials credentials, TaskListener<T> listener) {
        this.actionInput = input;
        this.serviceURL = url;
        this.credentials = credentials;
        this.listener = listener;
    }

    public abstract Object execute() throws Exception;

    public String getServiceURL() {
        return serviceURL;
    }

    public UserCredentials getServiceCredentials() {
        return credentials;
    }

    public TaskListener<T> getListener() {
        return listener;
    }

    public TaskParameters getActionInput() {
        return actionInput;
    }

    /** No task here registers a response hook. */
    public ResponseListener getResponseListener() {
        return null;
    }
}
