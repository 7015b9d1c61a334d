/*
 * Carries one of three payloads together with a tag: a layer, a text message, or a request to
 * reorder layers. Each payload constructor passes its tag through setTag, so a null tag becomes
 * the empty string. Fields the chosen constructor does not fill stay null, and position stays 0
 * until setPosition is called.
 */
package com.soltazo.onemap.bean.eventMsg;

import com.soltazo.onemap.bean.layers.Layer;

/**
 * The one EventBus event of the app; receivers switch on its tag, which is never null.
 */
public class MessageEvent {
    private String tag = "";
    private int position;
    private String message;
    private Layer layer;
    private LayerOrderBody layerOrderBody;

    public MessageEvent() {
    }

    public MessageEvent(Layer layer, String tag) {
        this.layer = layer;
        setTag(tag);
    }

    public MessageEvent(String message, String tag) {
        this.message = message;
        setTag(tag);
    }

    /**
     * Packs the three move arguments into a LayerOrderBody; layer and message stay null for this
     * kind of event.
     */
    public MessageEvent(String srcId, String destId, boolean up, String tag) {
        this.layerOrderBody = new LayerOrderBody(srcId, destId, up);
        setTag(tag);
    }

    public String getTag() {
        return tag;
    }

    /**
     * Mapping null to "" lets receivers compare or switch on the tag without a null check; the
     * field initializer gives the same default to the no-argument constructor.
     */
    public void setTag(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Layer getLayer() {
        return layer;
    }

    public LayerOrderBody getLayerOrderBody() {
        return layerOrderBody;
    }

    /**
     * A move of layer srcId next to destId, above it when up.
     */
    public static class LayerOrderBody {
        private final String srcId;
        private final String destId;
        private final boolean up;

        LayerOrderBody(String srcId, String destId, boolean up) {
            this.srcId = srcId;
            this.destId = destId;
            this.up = up;
        }

        public String getSrcId() {
            return srcId;
        }

        public String getDestId() {
            return destId;
        }

        public boolean getUp() {
            return up;
        }
    }
}
