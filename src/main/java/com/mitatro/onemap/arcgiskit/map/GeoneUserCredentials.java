/*
 * Credentials that carry a fixed token plus a type, where the type decides how the token is sent.
 * Gateway and platform tokens go in the URL query under their own key name, and a normal token
 * uses TOKEN authentication. GeoneMapView checks for this class when building tiled and dynamic
 * layer URLs, and getTokenQuery builds a formatted query fragment from any credentials.
 */
package com.mitatro.onemap.arcgiskit.map;

import com.esri.core.io.UserCredentials;
import com.mitatro.onemap.commonkit.util.StringUtil;

/**
 * 自定于图层访问能力
 */
public class GeoneUserCredentials extends UserCredentials {
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_GATEWAY = "gateway";
    public static final String TYPE_PLATFORM = "platform";

    /**
     * Every type other than gateway and platform, normal included, gives null, so callers add no
     * custom query key.
     */
    public static String getTokenQueryKey(String tokenType){
        if(StringUtil.isEqual(tokenType,TYPE_GATEWAY)){
            return "access_token";
        }else if(StringUtil.isEqual(tokenType,TYPE_PLATFORM)){
            return "mitatroToken";
        }else{
            return null;
        }
    }

    /**
     * getToken always returns this token exactly as stored.
     */
    private String staticToken;
    private String type = "";

    public String getType(){
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * type must be non-null, because isEmpty calls type.equals on it.
     */
    public GeoneUserCredentials(String token,String type,AuthenticationType authType){
        this.staticToken = token;
        this.type = type;
        super.setAuthenticationType(authType);
    }
    /**
     * The one-argument form uses the normal type with TOKEN authentication; the two-argument form
     * uses NONE authentication for the given type.
     */
    public GeoneUserCredentials(String token){
        this(token,TYPE_NORMAL,AuthenticationType.TOKEN);
    }
    public GeoneUserCredentials(String token,String type){
        this(token,type,AuthenticationType.NONE);
    }

    /**
     * 只有normal类型的凭证视为非空
     * @return 非normal类型时为true
     */
    @Override
    public boolean isEmpty() {
        return !type.equals(TYPE_NORMAL);
    }

    @Override
    public String getToken() {
        return staticToken;
    }

    /**
     * The "copy" is this same instance, so a later setType is seen by every holder of the
     * credentials.
     */
    @Override
    public UserCredentials getCopy() {
        return this;
    }

    /**
     * format takes two %s arguments, key then token. For example, "?%s=%s" with a platform token
     * "t" gives "?mitatroToken=t". Returns "" when credentials or token are null.
     */
    public static String getTokenQuery(String format, UserCredentials userCredentials, GeoneMapView mapView) {
        String token = "";
        if (userCredentials != null && userCredentials.getToken() != null) {
            // Credentials that are not of this class, and ones of normal type, fall back to the
            // key "token"; for example, "?%s=%s" with token "t" gives "?token=t".
            if (userCredentials instanceof GeoneUserCredentials) {
                GeoneUserCredentials customCredentials = (GeoneUserCredentials) userCredentials;
                String tokenQueryKey = GeoneUserCredentials.getTokenQueryKey(customCredentials.getType());
                if(!StringUtil.isEmpty(tokenQueryKey)){
                    token = String.format(format, tokenQueryKey, userCredentials.getToken());
                }else{
                    token = String.format(format,"token",userCredentials.getToken());
                }
            } else {
                token = String.format(format, "token", userCredentials.getToken());
            }
        }

        return token;
    }
}
