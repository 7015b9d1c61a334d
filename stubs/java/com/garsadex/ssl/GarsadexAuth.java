// Stand-in for the VPN engine and its gateway (a sign-in service; not rebuilt). It accepts only the
// account in stubs/data/vpn.json (system property garsadex.data names another file), asks the follow-up steps that
// file lists for each login type, checks their codes, and answers through the IVpnDelegate callbacks on the main thread.
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.SFError;
import com.garsadex.ssl.common.Values;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class GarsadexAuth
{
    public static final int STATUS_ONLINE = 12;

    public static final int STATUS_OFFLINE = 0;

    private static final GarsadexAuth INSTANCE = new GarsadexAuth();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Map<String, String> mParams = new HashMap<>();

    /** Sessions the gateway has issued and not yet ended. */
    private final Set<String> mSessions = new HashSet<>();

    /** Follow-up steps still to pass in the current login. */
    private final Deque<Integer> mSteps = new ArrayDeque<>();

    private JSONObject mData;

    private String mPassword;

    private IVpnDelegate mDelegate;

    private int mMode;

    private String mGateway;

    private String mTwfid;

    private String mLoginSession;

    private boolean mOnline;

    private int mFailures;

    private int mErrorCode;

    private String mError;

    private GarsadexAuth()
    {
    }

    public static GarsadexAuth getInstance()
    {
        return INSTANCE;
    }

    /** mode 1 = EasyApp (done when authenticated), 2 = L3VPN (a tunnel comes up after the authentication). */
    public void init(Application application, Activity activity, IVpnDelegate delegate, int mode) throws SFException
    {
        if (application == null || delegate == null)
        {
            throw new SFException("Application and delegate must not be null.");
        }
        if (mData == null)
        {
            String path = System.getProperty("garsadex.data", "stubs/data/vpn.json");
            try
            {
                mData = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                mPassword = mData.getString("password");
            }
            catch (IOException | JSONException e)
            {
                throw new SFException("Cannot read the gateway data " + path + ": " + e);
            }
        }
        mDelegate = delegate;
        mMode = mode;
    }

    public void setLoginParam(String key, String value)
    {
        mParams.put(key, value);
    }

    /** Connects to the gateway at ip:port; the result comes as vpnCallback(1). */
    public boolean vpnInit(long ip, int port)
    {
        clearError();
        if (mDelegate == null || ip <= 0 || port <= 0 || port > 65535)
        {
            setError(ErrorCode.SF_ERROR_AUTH_INIT_ERROR, SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            return false;
        }
        mGateway = ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255) + ":" + port;
        mSteps.clear();
        callback(1, 0);
        return true;
    }

    /** Sends one login or follow-up step; false = refused at once (see vpnGeterr), else the answer comes as vpnCallback. */
    public boolean vpnLogin(int type)
    {
        clearError();
        if (mGateway == null || mData == null)
        {
            setError(ErrorCode.SF_ERROR_AUTH_INIT_ERROR, SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
            return false;
        }
        if (!mSteps.isEmpty())
        {
            if (type != mSteps.peek())
            {
                setError(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT, SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT));
                return false;
            }
            if (checkStep(type))
            {
                mSteps.poll();
                nextStep();
            }
            return true;
        }
        switch (type)
        {
            case 1:
                loginWithPassword();
                break;
            case 0:
                loginWithCertificate();
                break;
            case 11:
                checkCode(type, "CodeAuth.code", mData.optString("dingTalkCode"));
                break;
            case 16:
            case 2048:
                String session = mParams.get(type == 16 ? "ZkyTwfidAuth.twfid" : "auth.ticket.key");
                if (mSessions.contains(session))
                {
                    passLogin(type, session);
                }
                else
                {
                    fail(type, ErrorCode.SF_ERROR_OTHER_ERROR, type == 16 ? Values.strings.AUTH_FAILED : Values.strings.AUTH_TICKET_FAILED);
                }
                break;
            default:
                setError(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT, SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT));
                return false;
        }
        return true;
    }

    /** After a set number of failed password logins the gateway asks a picture code (auth type 22) first. */
    private void loginWithPassword()
    {
        String randCode = mParams.remove("NamePasswordAuth.svpn_rand_code");
        if (mFailures >= mData.optInt("randCodeAfterFailures", Integer.MAX_VALUE))
        {
            if (randCode == null)
            {
                sendRandCode();
                callback(2, 22);
                return;
            }
            if (!randCode.equalsIgnoreCase(mData.optString("randCode")))
            {
                fail(1, ErrorCode.SF_ERROR_OTHER_ERROR, Values.strings.CODE_FAILED);
                return;
            }
        }
        if (!mData.optString("user").equals(mParams.get("NamePasswordAuth.name"))
            || !mPassword.equals(mParams.get("NamePasswordAuth.password")))
        {
            mFailures++;
            fail(1, ErrorCode.SF_ERROR_PASSWOR_INVALID, Values.strings.AUTH_FAILED);
            return;
        }
        mFailures = 0;
        passLogin(1, null);
    }

    /** The PKCS#12 file must open with its password and hold a certificate issued to CN=<the account's user>. */
    private void loginWithCertificate()
    {
        String password = mParams.get("CertAuth.Certs.PassWord");
        try (InputStream in = new FileInputStream(mParams.get("CertAuth.Certs.P12File")))
        {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password == null ? null : password.toCharArray());
            for (String alias : Collections.list(store.aliases()))
            {
                Certificate certificate = store.getCertificate(alias);
                if (certificate instanceof X509Certificate && Arrays.asList(((X509Certificate) certificate)
                    .getSubjectX500Principal().getName().split(",")).contains("CN=" + mData.optString("user")))
                {
                    passLogin(0, null);
                    return;
                }
            }
        }
        catch (Exception e)
        {
            // An unreadable file or a wrong password is refused like a foreign certificate.
        }
        fail(0, ErrorCode.SF_ERROR_OTHER_ERROR, Values.strings.AUTH_FAILED);
    }

    private boolean checkStep(int type)
    {
        switch (type)
        {
            case 2:
                return checkCode(type, "Message.Auth.Code", mData.optJSONObject("sms").optString("code"));
            case 6:
                return checkCode(type, "Challenge.Auth.Reply", mData.optJSONObject("radius").optString("reply"));
            case 7:
                return checkCode(type, "Token.Auth.Code", mData.optString("token"));
            case 20:
                if (!mPassword.equals(mParams.get("NamePasswordAuth.password")))
                {
                    fail(type, ErrorCode.SF_ERROR_PASSWOR_INVALID, Values.strings.CHANGE_PASSWORD_OLD_WRONG);
                    return false;
                }
                // fall through: the new password is checked as for a forced change (type 18)
            case 18:
            default:
                String newPassword = mParams.get("NamePasswordAuth.password.new");
                if (!meetsPolicy(newPassword))
                {
                    fail(type, ErrorCode.SF_ERROR_OTHER_ERROR, Values.strings.FORCE_CHANGE_PASSWORD_ERROR);
                    return false;
                }
                mPassword = newPassword;
                return true;
        }
    }

    /** Checks the code sent under key; a primary login (11) passes on to its follow-up steps. */
    private boolean checkCode(int type, String key, String expected)
    {
        if (TextUtils.isEmpty(expected) || !expected.equals(mParams.get(key)))
        {
            fail(type, ErrorCode.SF_ERROR_OTHER_ERROR, Values.strings.CODE_FAILED);
            return false;
        }
        if (type == 11)
        {
            passLogin(type, null);
        }
        return true;
    }

    private void passLogin(int type, String session)
    {
        mLoginSession = session;
        mSteps.clear();
        JSONObject followUps = mData.optJSONObject("followUps");
        JSONArray steps = followUps == null ? null : followUps.optJSONArray(String.valueOf(type));
        for (int i = 0; steps != null && i < steps.length(); i++)
        {
            mSteps.add(steps.optInt(i));
        }
        nextStep();
    }

    private void nextStep()
    {
        if (!mSteps.isEmpty())
        {
            callback(2, mSteps.peek());
            return;
        }
        if (mLoginSession == null)
        {
            byte[] bytes = new byte[8];
            new SecureRandom().nextBytes(bytes);
            StringBuilder id = new StringBuilder();
            for (byte b : bytes)
            {
                id.append(String.format("%02x", b));
            }
            mLoginSession = id.toString();
        }
        mTwfid = mLoginSession;
        mSessions.add(mTwfid);
        mOnline = true;
        callback(2, 17);
        if (mMode != 1)
        {
            callback(2, 100);
        }
    }

    private boolean meetsPolicy(String newPassword)
    {
        return newPassword != null && newPassword.length() >= mData.optInt("passwordMinLength", 1)
            && !newPassword.equals(mPassword);
    }

    public void vpnLogout()
    {
        mSessions.remove(mTwfid);
        mTwfid = null;
        mOnline = false;
        mGateway = null;
        mSteps.clear();
        callback(3, 0);
    }

    public int queryVpnStatus()
    {
        return mOnline ? STATUS_ONLINE : STATUS_OFFLINE;
    }

    public int vpnQueryStatus()
    {
        return queryVpnStatus();
    }

    public String getTwfid()
    {
        return mTwfid;
    }

    String getGateway()
    {
        return mGateway;
    }

    public ChangePasswordResult changePassword(String oldPassword, String newPassword)
    {
        ChangePasswordResult result = new ChangePasswordResult();
        if (!mOnline)
        {
            result.resultStr = Values.strings.CHANGE_PASSWORD_ILLEGAL;
        }
        else if (!mPassword.equals(oldPassword))
        {
            result.resultStr = Values.strings.CHANGE_PASSWORD_OLD_WRONG;
        }
        else if (!meetsPolicy(newPassword))
        {
            result.resultStr = Values.strings.CHANGE_PASSWORD_POLICY + "\n" + getPasswordPolicy();
        }
        else
        {
            mPassword = newPassword;
            result.isSuccess = true;
            result.resultStr = Values.strings.CHANGE_PASSWORD_SUCCESS;
        }
        return result;
    }

    /** Sends the SMS code again; 0 when an SMS step is waiting, else -1. */
    public int vpnRegetSmsCodeBlock()
    {
        return !mSteps.isEmpty() && mSteps.peek() == 2 ? 0 : -1;
    }

    /** Sends a new picture of the rand code through vpnRndCodeCallback; -1 without a delegate. */
    public int vpnGetRndCode()
    {
        if (mDelegate == null || mData == null)
        {
            return -1;
        }
        sendRandCode();
        return 0;
    }

    public String getPasswordPolicy()
    {
        return mData == null ? "" : mData.optString("passwordPolicy");
    }

    public String getChallengeMessage()
    {
        return mData == null ? "" : mData.optJSONObject("radius").optString("challenge");
    }

    public String getSmsPhoneNum()
    {
        return mData == null ? "" : mData.optJSONObject("sms").optString("phone");
    }

    public String getSmsCountDown()
    {
        return mData == null ? "0" : String.valueOf(mData.optJSONObject("sms").optInt("countDown"));
    }

    /** The stand-in needs no VPN permission, so no activity result concerns it. */
    public void onActivityResult(int requestCode, int resultCode)
    {
    }

    public String vpnGeterr()
    {
        return mError;
    }

    public int vpnGetErrorCode()
    {
        return mErrorCode;
    }

    private void sendRandCode()
    {
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        canvas.drawText(mData.optString("randCode"), 10, 30, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final IVpnDelegate delegate = mDelegate;
        final byte[] data = out.toByteArray();
        mHandler.post(() -> delegate.vpnRndCodeCallback(data));
    }

    private void fail(int type, ErrorCode code, String message)
    {
        setError(code, message);
        callback(-1, type);
    }

    private void callback(final int result, final int authType)
    {
        final IVpnDelegate delegate = mDelegate;
        if (delegate != null)
        {
            mHandler.post(() -> delegate.vpnCallback(result, authType));
        }
    }

    private void setError(ErrorCode code, String message)
    {
        mErrorCode = code.value();
        mError = message;
    }

    private void clearError()
    {
        mErrorCode = 0;
        mError = null;
    }
}
