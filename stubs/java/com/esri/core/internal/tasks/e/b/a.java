package com.esri.core.internal.tasks.e.b;

import com.esri.core.ogc.wmts.WMTSLayerInfo;
import com.esri.core.ogc.wmts.WMTSServiceInfo;
import com.esri.core.ogc.wmts.WMTSTileMatrixSet;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the map runtime's WMTS capabilities reader (the real runtime cannot be had): a
 * namespace-aware SAX handler that turns a GetCapabilities document into a WMTSServiceInfo
 * (service title, GetTile KVP address, layers, tile matrix sets).
 */
public class a extends DefaultHandler {
    private final WMTSServiceInfo info = new WMTSServiceInfo();
    private final List<String> path = new ArrayList<String>();
    private final StringBuilder text = new StringBuilder();
    private WMTSLayerInfo layer;
    private WMTSTileMatrixSet matrixSet;
    private WMTSTileMatrixSet.TileMatrix matrix;
    private boolean inGetTile;
    private String href;
    private String anyHref;

    public WMTSServiceInfo a() {
        if (info.getTileKvpUrl == null) {
            info.getTileKvpUrl = anyHref;
        }
        return info;
    }

    private String parent(int up) {
        int i = path.size() - 1 - up;
        return i >= 0 ? path.get(i) : "";
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String parent = parent(0);
        text.setLength(0);
        path.add(localName);
        if ("Operation".equals(localName)) {
            inGetTile = "GetTile".equals(attributes.getValue("name"));
        } else if (inGetTile && "Get".equals(localName)) {
            href = attributes.getValue("http://www.w3.org/1999/xlink", "href");
            if (anyHref == null) {
                anyHref = href;
            }
        } else if ("Layer".equals(localName) && "Contents".equals(parent)) {
            layer = new WMTSLayerInfo();
            info.layers.add(layer);
        } else if ("TileMatrixSet".equals(localName) && "Contents".equals(parent)) {
            matrixSet = new WMTSTileMatrixSet();
            info.tileMatrixSets.add(matrixSet);
        } else if ("TileMatrix".equals(localName) && matrixSet != null && "TileMatrixSet".equals(parent)) {
            matrix = new WMTSTileMatrixSet.TileMatrix();
            matrixSet.tileMatrices.add(matrix);
        } else if ("ResourceURL".equals(localName) && layer != null
                && !"FeatureInfo".equals(attributes.getValue("resourceType"))) {
            layer.resourceUrlTemplate = attributes.getValue("template");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        path.remove(path.size() - 1);
        String value = text.toString().trim();
        text.setLength(0);
        String parent = parent(0);
        if ("Title".equals(localName) && "ServiceIdentification".equals(parent)) {
            info.title = value;
        } else if ("Value".equals(localName) && inGetTile && "KVP".equals(value) && path.contains("Get")) {
            info.getTileKvpUrl = href;
        } else if ("Layer".equals(parent) && layer != null) {
            if ("Title".equals(localName)) {
                layer.title = value;
            } else if ("Identifier".equals(localName)) {
                layer.identifier = value;
            } else if ("Format".equals(localName)) {
                layer.formats.add(value);
            }
        } else if ("Identifier".equals(localName) && "Style".equals(parent) && layer != null) {
            layer.styles.add(value);
        } else if ("TileMatrixSet".equals(localName) && "TileMatrixSetLink".equals(parent) && layer != null) {
            layer.tileMatrixSetIds.add(value);
        } else if ("TileMatrixSet".equals(parent) && matrixSet != null && !"TileMatrix".equals(localName)) {
            if ("Identifier".equals(localName)) {
                matrixSet.identifier = value;
            } else if ("SupportedCRS".equals(localName)) {
                matrixSet.supportedCrs = value;
            }
        } else if ("TileMatrix".equals(parent) && matrix != null) {
            readMatrix(localName, value);
        } else if ("Operation".equals(localName)) {
            inGetTile = false;
        }
    }

    private void readMatrix(String name, String value) {
        if ("Identifier".equals(name)) {
            matrix.identifier = value;
        } else if ("ScaleDenominator".equals(name)) {
            matrix.scaleDenominator = Double.parseDouble(value);
        } else if ("TopLeftCorner".equals(name)) {
            String[] xy = value.split("\\s+");
            matrix.topLeftX = Double.parseDouble(xy[0]);
            matrix.topLeftY = Double.parseDouble(xy[1]);
        } else if ("TileWidth".equals(name)) {
            matrix.tileWidth = Integer.parseInt(value);
        } else if ("TileHeight".equals(name)) {
            matrix.tileHeight = Integer.parseInt(value);
        } else if ("MatrixWidth".equals(name)) {
            matrix.matrixWidth = Integer.parseInt(value);
        } else if ("MatrixHeight".equals(name)) {
            matrix.matrixHeight = Integer.parseInt(value);
        }
    }
}
