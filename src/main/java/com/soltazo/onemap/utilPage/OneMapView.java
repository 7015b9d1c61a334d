/*
 * Map view that routes both GeoneMapView credential hooks to TokenUtil with the view's own
 * context. The name the map passes in is thus resolved against the configured token list, either
 * blocking or through the callback.
 */
package com.soltazo.onemap.utilPage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.esri.core.io.UserCredentials;
import com.soltazo.onemap.util.TokenUtil;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;

public class OneMapView extends GeoneMapView {
    public OneMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OneMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneMapView(Context context) {
        super(context);
    }

    @Override
    protected UserCredentials getCredentials(String tokenUrl) {
        return TokenUtil.getUserCredentials(getContext() , tokenUrl);
    }

    @Override
    protected void fetchCredentials(String tokenUrl, @NonNull GeoneMapView.CredentialCallBack callBack) {
        TokenUtil.getUserCredentials(getContext() , tokenUrl , callBack);
    }
}
