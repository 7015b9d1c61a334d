/*
 * Displays meeting features from WKT strings on the map, shows a feature's content in a callout
 * when it is tapped, and runs a sketch session for drawing new meeting geometry. The constructor
 * adds two graphics layers: mLayer holds one symbolised graphic per meeting and mTextLayer holds
 * its label, and both are emptied together on each refresh and on clear. The order of graphics in
 * mLayer is taken as the reverse of the caller's list order, so focusOnGraphic and the tap
 * listener both convert between list index and layer position with length - 1 - index. Results go
 * back through MeetingManagerListener: drawn WKT through notifyGraphicsChanged and tapped list
 * indexes through onMeetingDetailTap.
 */
package com.soltazo.onemap.viewPage.mappage.managers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.TextSymbol;
import com.soltazo.onemap.R;
import com.soltazo.onemap.bean.meeting.MeetingDetail;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.manager.SketchManager;
import com.mitatro.onemap.arcgiskit.map.symbol.ChsTextSymbol;
import com.mitatro.onemap.arcgiskit.util.WktUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GeMeetingManager {

	private GeoneMapView mMapView;
	private Context mContext;
	/**
	 * Each meeting graphic carries "id" and "content" attributes, and showCallOut reads "content"
	 * from them.
	 */
	private GraphicsLayer mLayer = new GraphicsLayer();
	/**
	 * 文字标注图层
	 */
	private GraphicsLayer mTextLayer = new GraphicsLayer();
	private SketchManager sketchManager;

	private Callout mCallout;
	private View mCalloutRoot;

	private MeetingListener mMeetingListener;
	private MeetingManagerListener meetingManagerListener;

	public GeMeetingManager(Context context, GeoneMapView mapView, MeetingManagerListener listener) {
		mContext = context;
		mMapView = mapView;
		mMeetingListener = new MeetingListener();
		meetingManagerListener = listener;

		mCallout = mMapView.getCallout();
		mCalloutRoot = LayoutInflater.from(mContext).inflate(R.layout.meeting_callout_content, null);
		mMapView.addLayer(mLayer);
		mapView.addLayer(mTextLayer);
		// No change listener is set on this sketch manager, so the drawn geometry is read only
		// when notifyGraphicsChanged is called.
		sketchManager = mapView.generateSketchManager("MAP_MEETING");
	}

	/**
	 * 清除会议图形
	 */
	public void clearMeeting() {
		mLayer.removeAll();
		mTextLayer.removeAll();
		sketchManager.endDraw();
		hideCallOut();
	}

	void undo() {
		sketchManager.undoDraw();
	}

	private void showCallOut(Point pt, Graphic g) {
		try {
			// Label graphics use a TextSymbol and carry no content attribute, so they never open
			// the callout.
			if (g.getSymbol() instanceof TextSymbol) {
				return;
			}
			// A null graphic or any other failure here is caught below and only printed, which
			// leaves the callout unchanged.
			String text = (String) g.getAttributeValue("content");
			TextView contentView = mCalloutRoot.findViewById(R.id.meetingContentView);
			contentView.setText(text);
			mCallout.show(pt, mCalloutRoot);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void hideCallOut() {
		mCallout.hide();
		mCallout.setContent(null);
	}

	/**
	 * 方法功能说明: 展示会议信息
	 */
	void showMeetingDetails(MeetingDetail[] meetingDetail) {
		try {
			// Each refresh reinstalls the meeting tap listener, replacing any single-tap listener
			// the map had.
			mMapView.setOnSingleTapListener(mMeetingListener);
			// Both layers and the callout are reset first, so each call replaces the displayed
			// meetings instead of adding to them.
			mLayer.removeAll();
			mTextLayer.removeAll();
			hideCallOut();
			if (meetingDetail != null) {
				for (MeetingDetail md : meetingDetail) {
					String wkt = md.getWkt();
					if (wkt != null) {
						Geometry geo = WktUtil.Wkt2Geometry(wkt);
						Graphic graphic = null;
						Map<String, Object> attributes = new HashMap<String, Object>();
						attributes.put("id", md.getId());
						attributes.put("content", md.getContent());
						if (geo instanceof Polygon) {
							// Polygons and lines share the same blue. The polygon fill gets alpha
							// 50 so it is translucent, with a 2 px outline in the same colour.
							int color = Color.rgb(50, 140, 240);
							SimpleFillSymbol pms = new SimpleFillSymbol(color, SimpleFillSymbol.STYLE.SOLID);
							pms.setOutline(new SimpleLineSymbol(color, 2));
							pms.setAlpha(50);
							graphic = new Graphic(geo, pms, attributes);
						} else if (geo instanceof Polyline) {
							int color = Color.rgb(50, 140, 240);
							SimpleLineSymbol pms = new SimpleLineSymbol(color, 2, SimpleLineSymbol.STYLE.SOLID);
							graphic = new Graphic(geo, pms, attributes);
						} else if (geo instanceof Point) {
							PictureMarkerSymbol pms = new PictureMarkerSymbol(mContext, mContext.getResources()
									.getDrawable(R.drawable.search_loc_nor));
							graphic = new Graphic(geo, pms, attributes);
						}

						if (graphic != null) {
							mLayer.addGraphic(graphic);
							//添加文字
							addTextSymbol(md.getContent(),geo);

						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void addTextSymbol(String text, Geometry geometry) {
		if (geometry == null) {
			return;
		}
		// The label is placed at the geometry's focus point, and it is skipped when no such point
		// exists or the text is empty.
		Point textPoint = WktUtil.getFocusPoint(geometry);
		if (textPoint == null || StringUtil.isEmpty(text)) {
			return;
		}
		ChsTextSymbol symbol = new ChsTextSymbol(16, text, Color.DKGRAY, TextSymbol.HorizontalAlignment.CENTER, TextSymbol.VerticalAlignment.MIDDLE);
		// For lines and points the label is bottom-aligned and offset by 5 so it sits above the
		// anchor; polygon labels stay centred on the focus point.
		if (!(geometry instanceof Polygon)) {
			symbol.setOffsetY(5);
			symbol.setVerticalAlignment(TextSymbol.VerticalAlignment.BOTTOM);
		}


		Graphic g = new Graphic(textPoint, symbol);

		mTextLayer.addGraphic(g);
	}

	/**
	 * 方法功能说明: 点击会议列表项，弹出气泡和放大到会议地图要素
	 * 
	 * @param x
	 *            地图X
	 * @param y
	 *            地图Y
	 */
	void focusOnGraphic(int index, String identityKey, double x, double y) {
		try {
			Point pt = new Point(x, y);
			// The map is centred on the given coordinates with animation, and the callout is
			// anchored at the same point.
			mMapView.centerAt(new Point(x, y), true);
			int[] graphicsId = mLayer.getGraphicIDs();
			// The list index is reversed into a layer position: with three graphics, index 0 picks
			// the last one added. An index out of range throws and is caught below.
			showCallOut(pt, mLayer.getGraphic(graphicsId[graphicsId.length - 1 - index]));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 方法功能说明:开启图形绘制
	 * 
	 * @param type
	 *            "polygon"、"point"、"line"
	 */
	void startDrawing(String type) {
		// An unknown type starts no sketch but still hides the callout.
		switch (type) {
		case "polygon":
			sketchManager.startDraw("drawpolygon");
			break;
		case "point":
			sketchManager.startDraw("drawpoint");
			break;
		case "line":
			sketchManager.startDraw("drawpolyline");
			break;
		}
		hideCallOut();
	}

	/**
	 * 方法功能说明:结束图形绘制
	 */
	void stopDrawing() {
		sketchManager.endDraw();
		// Reinstalls the meeting tap listener so that taps select meetings again once drawing
		// ends.
		mMapView.setOnSingleTapListener(mMeetingListener);

	}

	void notifyGraphicsChanged() {
		try {
			// The WKT of the sketch's current geometry is handed to the listener, and any failure
			// is only printed.
			String wktGeometry = sketchManager.getCurrentWkt();
			if (meetingManagerListener != null) {
				meetingManagerListener.onGetGraphics(wktGeometry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 地图点击监听
	private class MeetingListener implements OnSingleTapListener {
		/**
		 * 触屏操作
		 */
		@Override
		public void onSingleTap(float x, float y) {
			try {

				hideCallOut();
				Point mapPt = mMapView.toMapPoint(x, y);
				// The hit test uses a 10 px tolerance and covers only mLayer, so label graphics
				// are never hit.
				int[] hitIds = mLayer.getGraphicIDs(x, y, 10);

				if (hitIds == null || hitIds.length <= 0)
					return;
				int hitId = hitIds[0];
				Graphic g = mLayer.getGraphic(hitId);
				int id = -1;
				int[] graphicsId = mLayer.getGraphicIDs();
				for (int i = 0; i < graphicsId.length; i++) {
					if (graphicsId[i] == hitId) {
						id = i;
						break;
					}
				}
				// The layer position is reversed into a list index: with four graphics, a hit at
				// position 0 reports detail index 3.
				if (id > -1) {
					// 列表与图形顺序相反，取倒序索引
					id = graphicsId.length - 1 - id;
					showCallOut(mapPt, g);
					if (meetingManagerListener != null) {
						meetingManagerListener.onMeetingDetailTap(id);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface MeetingManagerListener {
		void onGetGraphics(String wkt);

		void onMeetingDetailTap(int detailIndex);
	}

}
