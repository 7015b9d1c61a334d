package com.esri.android.map.ags;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import okio.Okio;

/**
 * Stand-in for the map runtime's offline tile package layer (the real runtime cannot be had): it
 * keeps the package path as its URL, takes the tile grid and spatial reference from the package's
 * conf.xml, and getTile returns the package's exploded-cache entry _alllayers/Lnn/Rrrrrrrrr/Ccccccccc.png
 * (hex row and column) next to it, or null where the package has no such tile.
 */
public class ArcGISLocalTiledLayer extends TiledServiceLayer {
    private String root;

    public ArcGISLocalTiledLayer(String path) {
        super(path, null, true);
        initLayer();
    }

    @Override
    protected void initLayer() {
        try (ZipFile zip = new ZipFile(file())) {
            ZipEntry conf = null;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); conf == null && e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                conf = entry.getName().endsWith("conf.xml") ? entry : null;
            }
            Element info = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(zip.getInputStream(conf)).getDocumentElement();
            NodeList scales = info.getElementsByTagName("Scale"), resolutions = info.getElementsByTagName("Resolution");
            double[] s = new double[scales.getLength()], r = new double[s.length];
            for (int i = 0; i < s.length; i++) {
                s[i] = Double.parseDouble(scales.item(i).getTextContent());
                r[i] = Double.parseDouble(resolutions.item(i).getTextContent());
            }
            setTileInfo(new TileInfo(new Point(number(info, "X"), number(info, "Y")), s, r, s.length,
                    (int) number(info, "DPI"), (int) number(info, "TileCols"), (int) number(info, "TileRows")));
            setDefaultSpatialReference(SpatialReference.create((int) number(info, "WKID")));
            root = conf.getName().substring(0, conf.getName().length() - "conf.xml".length());
        } catch (Exception e) {
            e.printStackTrace();
            changeStatus(OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
            return;
        }
        super.initLayer();
    }

    private String file() {
        return getUrl().replaceFirst("^file://", "");
    }

    private static double number(Element info, String tag) {
        return Double.parseDouble(info.getElementsByTagName(tag).item(0).getTextContent().trim());
    }

    @Override
    protected byte[] getTile(int level, int col, int row) throws IOException {
        try (ZipFile zip = new ZipFile(file())) {
            // Only exploded-cache PNG entries are looked up, so a package that stores JPEG tiles
            // or compact bundles yields no tiles in this stub, unlike the real layer, which reads
            // those formats too.
            ZipEntry tile = zip.getEntry(root + String.format("_alllayers/L%02d/R%08x/C%08x.png", level, row, col));
            return tile == null ? null : Okio.buffer(Okio.source(zip.getInputStream(tile))).readByteArray();
        }
    }
}
