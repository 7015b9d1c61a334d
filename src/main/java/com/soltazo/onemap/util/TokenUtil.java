/*
 * Resolves map-service credentials for a token name by finding the matching entry in the token
 * list from GeDataCenterUtil and choosing one of three schemes by that entry's id. Ids containing
 * "gateway" get an access token from a password-grant form request, and ids containing "pt" get a
 * platform token from a JSON post. Any other id becomes plain UserCredentials or a token-URL
 * credential. Fetched tokens are cached per id on the OneMapBaseApplication instance, so later
 * calls in either form reuse them without a request. The callback form runs its request
 * asynchronously behind a loading dialog, while the blocking form runs it synchronously and
 * returns the result.
 */
package com.soltazo.onemap.util;

import android.content.Context;
import android.net.Uri;

import com.esri.core.io.UserCredentials;
import com.soltazo.onemap.R;
import com.soltazo.onemap.base.CommonLoadingDialog;
import com.soltazo.onemap.base.OneMapBaseApplication;
import com.soltazo.onemap.bean.GatewayToken;
import com.soltazo.onemap.bean.PlatformToken;
import com.soltazo.onemap.bean.map.TokenBean;
import com.evanokhttp3lib.HttpInfo;
import com.evanokhttp3lib.OkHttpUtil;
import com.evanokhttp3lib.callback.Callback;
import com.mitatro.onemap.arcgiskit.map.GeoneMapView;
import com.mitatro.onemap.arcgiskit.map.GeoneUserCredentials;
import com.mitatro.onemap.commonkit.util.JsonUtil;
import com.mitatro.onemap.commonkit.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class TokenUtil {

    /**
     * Callback form: results go through callBack rather than a return value. A cache hit or a
     * no-request branch calls it before this method returns, and the request branches call it
     * later from the HTTP callback.
     */
    public static void getUserCredentials(final Context context , String tokenName , final GeoneMapView.CredentialCallBack callBack) {
        try {
            List<TokenBean> tokens = GeDataCenterUtil.getTokenList(context);
            for (int i = 0; i < tokens.size(); i++) {
                TokenBean tokenBean = tokens.get(i);
                final String id = tokenBean.getId();
                String tokenUrl = tokenBean.getTokenUrl();
                // The match on id is exact and case-sensitive. The first matching entry decides,
                // and the return after the branches ends the search.
                if (id.equals(tokenName)) {
                    // Branch order matters. An id containing both "gateway" and "pt" takes the
                    // gateway branch, and the check ignores case, so "GatewayMap" matches. A
                    // gateway id with an empty token URL falls on to the "pt" test and then to the
                    // plain branch.
                    if (id.toLowerCase().contains("gateway")
                            && !StringUtil.isEmpty(tokenUrl)) {
                        GatewayToken gatewayToken = OneMapBaseApplication.getApplication().getGatewayToken(id);
                        if (gatewayToken == null) {
                            // Gateway login uses the app user's account and stored password, not
                            // the username and password stored on the token entry.
                            String userAccount = GeDataCenterUtil.getUserAccount(context);
                            String password = GeDataCenterUtil.getUserPassword();
                            HttpInfo requestInfo = getGatewayTokenRequest(tokenUrl, "YOUR_CLIENT_ID" , userAccount, password);
                            // The dialog is attached to the application's topActivity and is
                            // dismissed in both onSuccess and onFailure.
                            final CommonLoadingDialog commonLoadingDialog = new CommonLoadingDialog(OneMapBaseApplication.baseApplication.topActivity , R.style.DialogStyle);
                            commonLoadingDialog.showDialog();
                            OkHttpUtil.getDefault().doAsync(requestInfo, new Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) {
                                    commonLoadingDialog.dismiss();
                                    GatewayToken gatewayToken = info.getRetDetail(GatewayToken.class);
                                    // A parsed response with an empty access_token counts as a
                                    // failure and is not cached, so the next call for this id
                                    // requests again.
                                    if (gatewayToken != null && !StringUtil.isEmpty(gatewayToken.getAccess_token()) ) {
                                        OneMapBaseApplication.getApplication().setGatewayToken(id, gatewayToken);
                                        GeoneUserCredentials userCredentials = new GeoneUserCredentials(gatewayToken.getAccess_token() , "gateway");
                                        callBack.onGetData(userCredentials);
                                    }else {
                                        callBack.onFail(context.getString(R.string.msg_gateway_token_fail));
                                    }
                                }

                                @Override
                                public void onFailure(HttpInfo info) {
                                    commonLoadingDialog.dismiss();
                                    callBack.onFail(context.getString(R.string.msg_gateway_token_fail_format,info.getRetDetail()));
                                }
                            });
                        }else {
                            // On a cache hit no dialog is shown and the answer arrives
                            // synchronously.
                            callBack.onGetData(new GeoneUserCredentials(gatewayToken.getAccess_token() , "gateway"));
                        }
                    }else if(id.toLowerCase().contains("pt")
                            && !StringUtil.isEmpty(tokenUrl)) {
                        PlatformToken token = OneMapBaseApplication.getApplication().getPlatformToken(id);
                        if (token == null) {
                            // Unlike the gateway branch, platform login uses the entry's own
                            // username and password.
                            String userAccount = tokenBean.getUsername();
                            if (StringUtil.isEmpty(userAccount)) {
                                // With no username, no request is made and tokenUrl itself is
                                // passed as the first constructor argument with the "platform"
                                // tag.
                                callBack.onGetData(new GeoneUserCredentials(tokenUrl, "platform"));
                            } else {
                                String password = tokenBean.getPassword();
                                HttpInfo requestInfo = getPlatformTokenRequest(tokenUrl , userAccount, password);
                                final CommonLoadingDialog commonLoadingDialog = new CommonLoadingDialog(OneMapBaseApplication.baseApplication.topActivity , R.style.DialogStyle);
                                commonLoadingDialog.showDialog();
                                OkHttpUtil.getDefault().doAsync(requestInfo, new Callback() {
                                    @Override
                                    public void onSuccess(HttpInfo info) {
                                        commonLoadingDialog.dismiss();
                                        PlatformToken platformToken = info.getRetDetail(PlatformToken.class);
                                        if (platformToken != null && !StringUtil.isEmpty(platformToken.getToken())) {
                                            OneMapBaseApplication.getApplication().setPlatformToken(id, platformToken);
                                            GeoneUserCredentials userCredentials = new GeoneUserCredentials(platformToken.getToken(), "platform");
                                            callBack.onGetData(userCredentials);
                                        } else {
                                            callBack.onFail(context.getString(R.string.msg_platform_token_fail));
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpInfo info) {
                                        commonLoadingDialog.dismiss();
                                        callBack.onFail(context.getString(R.string.msg_platform_token_fail_format , info.getRetDetail()));
                                    }
                                });
                            }
                        }else {
                            callBack.onGetData(new GeoneUserCredentials(token.getToken() , "platform"));
                        }
                    }else {
                        // This branch is also reached by "gateway" or "pt" ids whose token URL is
                        // empty.
                        String userAccount = tokenBean.getUsername();
                        if (!StringUtil.isEmpty(userAccount)) {
                            // No request is made here. The token service URL and the account are
                            // handed over in a UserCredentials object instead.
                            UserCredentials credentials = new UserCredentials();
                            credentials.setTokenServiceUrl(tokenBean.getTokenUrl());
                            credentials.setUserAccount(tokenBean.getUsername(),
                                    tokenBean.getPassword());
                            callBack.onGetData(credentials);
                        } else {
                            if (!StringUtil.isEmpty(tokenUrl)) {
                                callBack.onGetData(new GeoneUserCredentials(tokenUrl));
                            } else {
                                // The entry matched but has neither a username nor a token URL, so
                                // the callback receives null.
                                callBack.onGetData(null);
                            }
                        }
                    }
                    return;
                }
            }
            // When no entry matched, a non-empty tokenName is wrapped as is. For example, "abc"
            // yields new GeoneUserCredentials("abc").
            if (!StringUtil.isEmpty(tokenName)) {
                callBack.onGetData(new GeoneUserCredentials(tokenName));
                return;
            }
        } catch (Exception ex) {
            // Exceptions are printed and swallowed, for instance a null list or an entry with a
            // null id failing at equals. The call then ends in onGetData(null) below.
            ex.printStackTrace();
        }
        callBack.onGetData(null);
    }

    /**
     * Blocking form with the same lookup rules, run through doSync and without a dialog. As in the
     * callback form, only a token that is not empty is cached.
     */
    public static UserCredentials getUserCredentials(Context context , String tokenName) {
        try {
            List<TokenBean> tokens = GeDataCenterUtil.getTokenList(context);
            for (int i = 0; i < tokens.size(); i++) {
                TokenBean tokenBean = tokens.get(i);
                String id = tokenBean.getId();
                String tokenUrl = tokenBean.getTokenUrl();
                if (id.equals(tokenName)) {
                    if (id.toLowerCase().contains("gateway")
                            && !StringUtil.isEmpty(tokenUrl)) {
                        GatewayToken token = OneMapBaseApplication.getApplication().getGatewayToken(id);
                        if (token != null) {
                            return new GeoneUserCredentials(token.getAccess_token(), "gateway");
                        }else {
                            String userAccount = GeDataCenterUtil.getUserAccount(context);
                            String password = GeDataCenterUtil.getUserPassword();
                            HttpInfo requestInfo = getGatewayTokenRequest(tokenUrl, "YOUR_CLIENT_ID" ,userAccount, password);
                            // doSync blocks the calling thread until the response arrives.
                            HttpInfo result = OkHttpUtil.getDefault().doSync(requestInfo);
                            // A null parse or an empty access_token skips the return inside this
                            // branch and reaches the return null after the branches.
                            token = result.getRetDetail(GatewayToken.class);
                            if (token != null && !StringUtil.isEmpty(token.getAccess_token())) {
                                OneMapBaseApplication.getApplication().setGatewayToken(id, token);
                                return new GeoneUserCredentials(token.getAccess_token(), "gateway");
                            }
                        }
                    }else if(id.toLowerCase().contains("pt")
                            && !StringUtil.isEmpty(tokenUrl)) {
                        PlatformToken token = OneMapBaseApplication.getApplication().getPlatformToken(id);
                        if (token != null) {
                            return new GeoneUserCredentials(token.getToken(), "platform");
                        }else {
                            String userAccount = tokenBean.getUsername();
                            if (StringUtil.isEmpty(userAccount)) {
                                // With no username, no request is made and the token URL is
                                // returned as the platform token value.
                                return new GeoneUserCredentials(tokenUrl, "platform");
                            } else {
                                String password = tokenBean.getPassword();
                                HttpInfo requestInfo = getPlatformTokenRequest(tokenUrl , userAccount, password);
                                HttpInfo result = OkHttpUtil.getDefault().doSync(requestInfo);
                                token = result.getRetDetail(PlatformToken.class);
                                if (token != null && !StringUtil.isEmpty(token.getToken())) {
                                    OneMapBaseApplication.getApplication().setPlatformToken(id, token);
                                    return new GeoneUserCredentials(token.getToken(), "platform");
                                }else {
                                    // A failed or empty platform response falls back to the same
                                    // token-URL credential as the no-username case, and nothing is
                                    // cached.
                                    return new GeoneUserCredentials(tokenUrl, "platform");
                                }
                            }
                        }
                    }else {
                        String userAccount = tokenBean.getUsername();
                        if (!StringUtil.isEmpty(userAccount)) {
                            UserCredentials credentials = new UserCredentials();
                            credentials.setTokenServiceUrl(tokenBean.getTokenUrl());
                            credentials.setUserAccount(tokenBean.getUsername(),
                                    tokenBean.getPassword());
                            return credentials;
                        } else {
                            if (!StringUtil.isEmpty(tokenUrl)) {
                                return new GeoneUserCredentials(tokenUrl);
                            } else {
                                return null;
                            }
                        }
                    }
                    return null;
                }
            }
            if (!StringUtil.isEmpty(tokenName)) {
                return new GeoneUserCredentials(tokenName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the gateway request as form parameters: the caller's client id, a fixed secret, scope
     * "authenticationAPI", grant type "password", response type "code id_token", and the user's
     * account and password.
     */
    private static HttpInfo getGatewayTokenRequest(String url , String clientId , String userAccount, String password) {
        return HttpInfo.Builder()
                .setUrl(url)
                .addParam("client_id" , clientId)
                .addParam("client_secret" , "YOUR_CLIENT_SECRET")
                .addParam("scope" , "authenticationAPI")
                .addParam("grant_type" , "password")
                .addParam("response_type" , "code id_token")
                .addParam("username" , userAccount)
                .addParam("password" , password)
                .setRequestType(1)
                .build();
    }

    /**
     * Sends username and password as a JSON body. Every query parameter of the token URL is copied
     * into that body afterwards and overwrites a same-named key. For example,
     * "…/token?expiration=60" gives {"username":u,"password":p,"expiration":"60"}, while the URL
     * keeps its query string.
     */
    private static HttpInfo getPlatformTokenRequest(String url, String userAccount, String password) {
        HashMap<String , String> map = new HashMap<>();
        map.put("username" , userAccount);
        map.put("password" , password);
        Uri uri = Uri.parse(url);
        Set<String> names = uri.getQueryParameterNames();
        if (names != null && names.size() > 0) {
            for (String name : names) {
                map.put(name, uri.getQueryParameter(name));
            }
        }
        return HttpInfo.Builder()
                .setUrl(url)
                .addParamJson(JsonUtil.toJson(map))
                .setRequestType(1)
                .build();
    }
}
