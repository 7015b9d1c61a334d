/*
 * Runs the VPN login flow for an Android app through one shared manager. Each start method checks
 * the listener, SDK mode, inputs and network. It then initialises the auth object, sets login
 * parameters and posts a CONNECT line-selection task. A successful selection leads to
 * vpnAddressInit and vpnInit on the main thread; the auth object then calls vpnCallback, which
 * runs the login, reports a further auth step, waits for tunnel detection, or reports failure.
 * Outcomes reach a weakly held LoginResultListener through main-thread posts gated by
 * mIsCallBacked. In BYPASS mode most methods return at once, and the start methods report success
 * without contacting the VPN.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.EnumHelperUtil;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.common.SFError;
import com.garsadex.ssl.common.Values;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.l3vpn.service.AppStore;
import com.garsadex.ssl.l3vpn.service.DTGarsadexTunnelSocket;
import com.garsadex.ssl.l3vpn.service.VpnStatus;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectionTask;
import com.garsadex.ssl.service.line.SelectLineCallback;
import com.garsadex.ssl.service.netmonitor.NetworkHelper;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GarsadexAuthManager for sslvpn
 * 
 */
public class GarsadexAuthManager implements SelectLineCallback, IVpnDelegate // NOSONAR
{

    private static final String TAG = "GarsadexAuthManager";

    /**
     * There is one shared instance, and it caches the GarsadexAuth instance in its constructor.
     */
    private static final GarsadexAuthManager INSTANCE = new GarsadexAuthManager();

    /**
     * Tunnel detection tasks run on this single-thread executor, so one detection round finishes
     * its probe before the next is queued.
     */
    public static final ExecutorService VPN_AUTH_TASK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Used as the SFException message by setLoginResultListener and by the start and do methods
     * when the listener was never set or has been collected.
     */
    private static final String EXCEPTION_LOGIN_RESULT_LISTENER = "LoginResultListener should not be null.";

    private static final String EXCEPTION_STATUS_CHANGE_LISTENER = "StatusChangeListener should not be null.";

    private static final String EXCEPTION_RAND_CODE_LISTENER = "RandCodeListener should not be null.";

    /**
     * Set only near the end of a start method that passed validation. The do methods read its
     * application context for network checks, and startVpnLine passes it to LineSelectionModel, so
     * both depend on an earlier start call having reached that point; vpnLogout null-checks it.
     */
    private Application mApplication = null;

    /**
     * Every listener result and status notification is posted through this main-looper handler, so
     * callbacks run on the main thread and mIsCallBacked is read and set there.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly so the manager does not keep the caller's listener alive; once it is collected,
     * sends only log a warning and the start and do methods throw SFException.
     */
    private WeakReference<LoginResultListener> mLoginResultListener = null;

    /**
     * Also weak; if it has been collected, vpnRndCodeCallback logs a warning and drops the image
     * data.
     */
    private WeakReference<RandCodeListener> mRandCodeListener = null;

    /**
     * Stores 4 to 7 as mapped by setLogLevel; read through getLogLevel.
     */
    private int mLogLevel = 4;

    /**
     * Used by vpnAddressInit when the URL has no explicit port, since URL.getPort returns -1 in
     * that case.
     */
    private static final int DEFAULT_PORT = 443;

    /**
     * Fetched once in the constructor; login, init, status, SMS, password and logout calls in this
     * class go through it, except reacquireRandCode, which calls GarsadexAuth.getInstance()
     * directly.
     */
    private GarsadexAuth mSFAuth = null;

    /**
     * Reset to false by each start and do method; the first posted result sets it, and later posts
     * find it true and are dropped. For example, if doVPNAuth reports a synchronous failure and
     * vpnCallback later reports -1, the listener only sees the first.
     */
    private boolean mIsCallBacked = false;

    /**
     * Starts as COMMON. Only enableByPassMode and initSdkMode assign it, and both set BYPASS, so
     * nothing in this class ever switches it back.
     */
    private IConstants.SdkMode mSdkMode = IConstants.SdkMode.COMMON;

    /**
     * Full URL string recorded by dealVPNAddress; onSelectLineSuccess passes it with the line
     * result to saveSelectInfo.
     */
    private String mAddress = "";

    /**
     * Host part of the last URL passed to dealVPNAddress.
     */
    private String mHostStr = "";

    /**
     * Auth type replayed by vpnCallback after vpnInit succeeds, and after a rand-code step when
     * the original type is not 1. The start methods set 1 for password, 0 for certificate, 16 for
     * session, 11 for code and 2048 for ticket login.
     */
    private int mLoginType = 17;

    /**
     * vpnModeInit sets it to 1 for EASYAPP and 2 otherwise and passes it to mSFAuth.init.
     * vpnCallback reports success on auth type 17 only when it is 1; with 2, success waits for
     * tunnel detection.
     */
    private int mVPNMode = 2;

    /**
     * Seconds, always positive after setAuthConnectTimeOut; initCommonParams sends it as a decimal
     * string.
     */
    private int mAuthConnectTimeOut = 30;

    /**
     * Password from the last start password login or doPasswordAuth. doRenewPasswordAuth(String)
     * needs it to be non-null and compares the new password against it.
     */
    private String mUserPassword = null;

    private String mDefaultLanguage = "zh_CN";

    /**
     * Delay between tunnel probe rounds. With DETECT_TUNNEL_MAX_COUNT of 100, the rounds add at
     * least 100 × 100 ms = 10 s of waiting before online is forced.
     */
    private static final int DETECT_TUNNEL_DEFAULT_DELAY_MILLIS = 100;

    private static final int DETECT_TUNNEL_MAX_COUNT = 100;

    /**
     * Static and shared by all detection rounds; onPostExecute resets it only when it reports
     * online.
     */
    private static int mCurrentDetectTunnelCount = 0;

    /**
     * disableAutoLogin sets it true and no method here clears it; initCommonParams passes it to
     * the auth object and to SettingManager.
     */
    private boolean mAutoLoginOff = false;

    /**
     * Last status pushed to status listeners. notifyStatusChanged and notifyTunnelStatusChanged
     * compare against it so a repeated status is not reported twice.
     */
    private static IConstants.VPNStatus sVpnStatus = IConstants.VPNStatus.VPNOFFLINE;

    /**
     * Private, so INSTANCE, built when the class loads, is the only manager.
     */
    private GarsadexAuthManager()
    {
        mSFAuth = GarsadexAuth.getInstance();
    }

    /**
     * Get the object of GarsadexAuthManager
     * 
     * @return
     */
    public static GarsadexAuthManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Set the callback of login
     * 
     * @param listener
     *            LoginResultListener
     * @throws SFException SFException
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager setLoginResultListener(LoginResultListener listener) throws SFException
    {
        // A null listener throws instead of clearing the stored one.
        if (listener == null)
        {
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }
        // Replaces any earlier listener; only the newest one gets results.
        mLoginResultListener = new WeakReference<>(listener);
        return this;
    }

    /**
     * Set the listener for random code listener
     * 
     * @param randCodeListener
     *            RandCodeListener
     * @throws SFException SFException
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager setRandCodeListener(RandCodeListener randCodeListener) throws SFException
    {
        if (randCodeListener == null)
        {
            throw new SFException(EXCEPTION_RAND_CODE_LISTENER);
        }
        // A null listener was rejected above, so this reference starts out non-empty.
        mRandCodeListener = new WeakReference<>(randCodeListener);
        return this;
    }

    /**
     * set the default language
     * 
     * @param language
     *            DeviceLanguage
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager setDeviceLanguage(IConstants.DeviceLanguage language)
    {
        // A null value and any value other than ENGLISH both fall back to zh_CN.
        if (null == language)
        {
            Log.warn(TAG, "Language param is null.");
            mDefaultLanguage = "zh_CN";
        }
        else
        {
            switch (language)
            {
                case ENGLISH:
                    mDefaultLanguage = "en_US";
                    break;
                default:
                    mDefaultLanguage = "zh_CN";
                    break;
            }
        }
        // Applied at once so later error strings from Values use this language; the same string
        // reaches the auth object at the next login through initCommonParams.
        Values.initStringsLanguage(mDefaultLanguage);
        return this;
    }

    /**
     * set the authentication connection timeout time
     * 
     * @param seconds
     *        The duration of the timeout, the default value is 30s, this value is effective for all types of authentication
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager setAuthConnectTimeOut(int seconds)
    {
        // Zero or a negative value restores the 30 s default: -5 gives 30, while 45 is kept as 45.
        if (seconds <= 0)
        {
            mAuthConnectTimeOut = 30;
        }
        else
        {
            mAuthConnectTimeOut = seconds;
        }
        return this;
    }

    /**
     * Set the log level
     * 
     * @param logLevel
     *        Log level
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager setLogLevel(IConstants.LogLevel logLevel)
    {
        // WARN maps to 5, ERROR to 6 and FATAL to 7; null and every other level give 4.
        if (null == logLevel)
        {
            mLogLevel = 4;
        }
        else
        {
            switch (logLevel)
            {
                case WARN:
                    mLogLevel = 5;
                    break;
                case ERROR:
                    mLogLevel = 6;
                    break;
                case FATAL:
                    mLogLevel = 7;
                    break;
                default:
                    mLogLevel = 4;
                    break;
            }
        }
        return this;
    }

    public GarsadexAuthManager addAllowedL3VPNApps(List<String> packagesList)
    {
        // Hands the package names to AppStore's white list. There is no BYPASS check, so this
        // works in any mode.
        AppStore.getInstance().addWhiteAppList(packagesList);
        return this;
    }

    /**
     * Turn off auto login
     *
     */
    public GarsadexAuthManager disableAutoLogin()
    {
        // There is no matching call to turn auto login back on, so the flag stays set for the life
        // of the instance.
        mAutoLoginOff = true;
        return this;
    }

    /**
     * Get the log level
     * 
     * @return int
     */
    protected int getLogLevel()
    {
        return mLogLevel;
    }

    /**
     * Get the result of successful authentication
     * 
     * @return String
     */
    public String getSession()
    {
        // Never returns null: BYPASS mode gives an empty string, and so does a null twfid.
        if (IConstants.SdkMode.BYPASS == mSdkMode)
        {
            return "";
        }
        String session = mSFAuth.getTwfid();
        return (session != null) ? session : "";
    }

    /**
     * Change vpn's mode
     * 
     * @param vpnMode
     *            vpn mode
     */
    public void changeVpnMode(int vpnMode)
    {
        // Not validated; the next vpnModeInit overwrites it with 1 or 2.
        mVPNMode = vpnMode;
    }

    /**
     * Get the mode of vpn
     * 
     * @return int
     */
    public int getVpnMode()
    {
        return mVPNMode;
    }
    
    public void onActivityResult(int requestCode, int resultCode)
    {
        if (IConstants.SdkMode.BYPASS == mSdkMode)
        {
            return;
        }
        // Forwarded unchanged; BYPASS mode skips it.
        mSFAuth.onActivityResult(requestCode, resultCode);
    }

    /**
     * Retrieve verification code
     * 
     * @return SmsMessage
     */
    public SmsMessage reacquireSmsCode()
    {
        // BYPASS returns an empty SmsMessage. A nonzero result from vpnRegetSmsCodeBlock returns
        // null. Otherwise the message is rebuilt from the auth object's phone number and
        // countdown, through the same path vpnCallback uses for auth type 2.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return new SmsMessage();
        }
        int result = mSFAuth.vpnRegetSmsCodeBlock();
        if (0 != result)
        {
            return null;
        }
        return (SmsMessage) getAuthMessage(2);
    }

    /**
     * Retrieve rand code
     */
    public void reacquireRandCode()
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        // Only a -1 result is logged; the image itself arrives later through vpnRndCodeCallback.
        if (GarsadexAuth.getInstance().vpnGetRndCode() == -1)
        {
            Log.warn(TAG, "reacquire rand code fail.");
        }
    }

    /**
     * Add status changed listener
     * 
     * @param statusChangeListener
     *            StatusChangeListener
     * @throws SFException SFException
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager addStatusChangedListener(OnStatusChangedListener statusChangeListener)
        throws SFException
    {
        // The BYPASS check runs before the null check, so a null listener throws only outside
        // BYPASS mode.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return this;
        }
        if (statusChangeListener == null)
        {
            throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
        }
        StatusChangeManager.getInstance().addStatusChangedListener(statusChangeListener);
        return this;
    }

    /**
     * Remove status changed listener
     * 
     * @param statusChangeListener
     *            StatusChangeListener
     * @throws SFException SFException
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager removeStatusChangedListener(OnStatusChangedListener statusChangeListener)
        throws SFException
    {
        // Same order as the add method: BYPASS returns before the null check.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return this;
        }
        if (statusChangeListener == null)
        {
            throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
        }
        StatusChangeManager.getInstance().removeStatusChangedListener(statusChangeListener);
        return this;
    }

    /**
     * Remove all listener
     * 
     * @return GarsadexAuthManager
     */
    public GarsadexAuthManager clearStatusChangedListener()
    {
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return this;
        }
        StatusChangeManager.getInstance().clearStatusChangedListener();
        return this;
    }

    /**
     * Query vpn status
     * 
     * @return VPNStatus
     */
    public IConstants.VPNStatus queryStatus()
    {
        // Only a raw status of 12 maps to VPNONLINE, and every other value maps to VPNOFFLINE, so
        // this never returns VPNRECONNECTED.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return IConstants.VPNStatus.VPNOFFLINE;
        }
        else if (mSFAuth.queryVpnStatus() == 12)
        {
            return IConstants.VPNStatus.VPNONLINE;
        }
        else
        {
            return IConstants.VPNStatus.VPNOFFLINE;
        }
    }

    /**
     * changePassword if the old correct and new password complies with domain policies
     * @param oldPassword old password
     * @param newPassword new password
     * @return ChangePasswordResult
     */
    public ChangePasswordResult changePassword(String oldPassword, String newPassword)
    {
        // In BYPASS mode the new result is returned as constructed, without setting isSuccess
        // here.
        ChangePasswordResult changePasswordResult = new ChangePasswordResult();
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return changePasswordResult;
        }
        // Each early return below carries isSuccess false and a localized reason. For example,
        // online with old and new both set to the same string returns
        // CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD without calling the auth object.
        changePasswordResult.isSuccess = false;

        //vpn未登录 不能修改密码
        if (queryStatus() == IConstants.VPNStatus.VPNOFFLINE)
        {
            changePasswordResult.resultStr = Values.strings.CHANGE_PASSWORD_ILLEGAL;
            return changePasswordResult;
        }

        //参数不能为空
        if (null == oldPassword || null == newPassword)
        {
            changePasswordResult.resultStr = Values.strings.CHANGE_PASSWORD_VALUE_EMPTY;
            return changePasswordResult;
        }

        //新密码不能与旧密码相同
        if (TextUtils.equals(oldPassword, newPassword))
        {
            changePasswordResult.resultStr = Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
            return changePasswordResult;
        }

        return mSFAuth.changePassword(oldPassword, newPassword);
    }

    /**
     * user name and password authentication login
     * @param context Application
     * @param activity activity
     * @param type VPNMode
     * @param address vpn address
     * @param userName username
     * @param userPassword user password
     * @return void
     * @throws SFException SFException
     */
    public void startPasswordAuthLogin(Application context, Activity activity, IConstants.VPNMode type, URL address, String userName, String userPassword) throws SFException
    {
        // Logging a new Throwable puts the caller's stack trace in the log.
        Log.info(TAG, "startPasswordAuthLogin invoked",new Throwable());
        // Cleared before any send in this attempt, so the first outcome of this login can reach
        // the listener.
        mIsCallBacked = false;
        // 初始化登录模式。
        initSdkMode(context);

        // 清除票据信息
        clearTicketInfo();

        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            // By now ticket info has already been cleared, even though this throws instead of
            // starting a login.
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        //校验参数
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            // BYPASS skips every check below and reports success without contacting the VPN.
            sendSuccessMessage();
            return;
        }
        // Null context, activity or mode and a null address all produce SF_ERROR_URL_INVALID.
        boolean isInputOk = checkVPNInitParameters(context, activity, type);
        if (!isInputOk || null == address)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_URL_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }
        // An empty user name is rejected, but an empty password string is accepted; only a null
        // password fails.
        if (TextUtils.isEmpty(userName) || null == userPassword)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_PASSWOR_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //校验网络
        if (!NetworkHelper.isNetworkConnected(context.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //初始化
        try
        {
            // If mSFAuth.init throws inside vpnModeInit, the exception becomes an
            // SF_ERROR_AUTH_INIT_ERROR failure sent to the listener instead of propagating.
            vpnModeInit(context, activity, type);
        }
        catch (SFException e)
        {
            Log.error(TAG, Log.getExceptionContent(e));
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_INIT_ERROR;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        // Common parameters and then the method-specific ones are set before line selection
        // starts. The login that vpnCallback later runs with mLoginType reads them from the auth
        // object.
        initCommonParams();
        mSFAuth.setLoginParam("NamePasswordAuth.name", userName);
        mSFAuth.setLoginParam("NamePasswordAuth.password", userPassword);

        // mApplication must be set before startVpnLine, which reads its application context;
        // mLoginType tells vpnCallback which login to run once vpnInit succeeds.
        mLoginType = 1;
        mApplication = context;
        mUserPassword = userPassword;
        // Records host and full URL in mHostStr and mAddress; onSelectLineSuccess later saves the
        // selection under mAddress.
        String vpnAddress = dealVPNAddress(address);
        startVpnLine(vpnAddress);
    }

    /**
     * certificate authentication login
     * @param context Application
     * @param activity activity
     * @param type VPNMode
     * @param address vpn address
     * @param certificatePath certificatePath
     * @param certificatePassword certificatePassword
     * @return void
     * @throws SFException SFException
     */
    public void startCertificateAuthLogin(Application context, Activity activity, IConstants.VPNMode type, URL address, String certificatePath, String certificatePassword) throws SFException
    {
        // Follows the same path as startPasswordAuthLogin, with certificate parameters and login
        // type 0.
        Log.info(TAG, "startCertificateAuthLogin invoked",new Throwable());
        mIsCallBacked = false;
        // 初始化登录模式。
        initSdkMode(context);

        // 清除票据信息
        clearTicketInfo();

        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        //校验参数
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }
        boolean isInputOk = checkVPNInitParameters(context, activity, type);
        if (!isInputOk || null == address)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_URL_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }
        // An empty path or a null certificate password reports SF_ERROR_AUTH_PARAM_EMPTY, where
        // the password login reports SF_ERROR_PASSWOR_INVALID.
        if (TextUtils.isEmpty(certificatePath) || null == certificatePassword)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //校验网络
        if (!NetworkHelper.isNetworkConnected(context.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //初始化
        try
        {
            vpnModeInit(context, activity, type);
        }
        catch (SFException e)
        {
            Log.error(TAG, Log.getExceptionContent(e));
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_INIT_ERROR;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        initCommonParams();
        mSFAuth.setLoginParam("CertAuth.Certs.P12File", certificatePath);
        mSFAuth.setLoginParam("CertAuth.Certs.PassWord", certificatePassword);
        // Type 0 is also the type doCertificateAuth passes to doVPNAuth.
        mLoginType = 0;
        mApplication = context;
        String vpnAddress = dealVPNAddress(address);
        startVpnLine(vpnAddress);
    }



    /**
     * twfid replace after successful authentication login
     * @param context Application
     * @param activity activity
     * @param type VPNMode
     * @param address vpn address
     * @param session session
     * @return void
     * @throws SFException SFException
     */
    public void startSessionAuthLogin(Application context, Activity activity, IConstants.VPNMode type, URL address, String session) throws SFException
    {
        // Follows the same steps as the password login, with a session value as the only
        // credential and login type 16.
        mIsCallBacked = false;
        // 初始化登录模式。
        initSdkMode(context);

        // 清除票据信息
        clearTicketInfo();

        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        //校验参数
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }
        boolean isInputOk = checkVPNInitParameters(context, activity, type);
        if (!isInputOk || null == address)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_URL_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }
        // Null and empty sessions are both rejected by TextUtils.isEmpty.
        if (TextUtils.isEmpty(session))
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //校验网络
        if (!NetworkHelper.isNetworkConnected(context.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //初始化
        try
        {
            vpnModeInit(context, activity, type);
        }
        catch (SFException e)
        {
            Log.error(TAG, Log.getExceptionContent(e));
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_INIT_ERROR;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        initCommonParams();
        mSFAuth.setLoginParam("ZkyTwfidAuth.twfid", session);
        mLoginType = 16;
        mApplication = context;
        String vpnAddress = dealVPNAddress(address);
        startVpnLine(vpnAddress);
    }


    /**
     * dingding code authentication login
     * @param context Application
     * @param activity activity
     * @param type VPNMode
     * @param address vpn address
     * @param code dingding auth code
     * @return void
     * @throws SFException SFException
     */
    public void startDingTalkCodeAuthLogin(Application context, Activity activity, IConstants.VPNMode type, URL address, String code) throws SFException
    {
        // Follows the same steps as the other start methods, with a single code parameter and
        // login type 11.
        mIsCallBacked = false;
        // 初始化登录模式。
        initSdkMode(context);

        // 清除票据信息
        clearTicketInfo();

        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        //校验参数
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }
        boolean isInputOk = checkVPNInitParameters(context, activity, type);
        if (!isInputOk || null == address)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_URL_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }
        // Null and empty codes are both rejected.
        if (TextUtils.isEmpty(code))
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //校验网络
        if (!NetworkHelper.isNetworkConnected(context.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //初始化
        try
        {
            vpnModeInit(context, activity, type);
        }
        catch (SFException e)
        {
            Log.error(TAG, Log.getExceptionContent(e));
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_INIT_ERROR;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        initCommonParams();
        mSFAuth.setLoginParam("CodeAuth.code", code);
        mLoginType = 11;
        mApplication = context;
        String vpnAddress = dealVPNAddress(address);
        startVpnLine(vpnAddress);
    }

    /**
     * Confidential login
     * @param context Application
     * @param activity activity
     * @param type VPNMode
     * @return void
     * @throws SFException SFException
     */
    public void startTicketAuthLogin(Application context, Activity activity, IConstants.VPNMode type) throws SFException
    {    	
        // Unlike the other start methods, this one does not clear ticket info, since the ticket
        // code and VPN address are read from TicketAuthManager below.
        mIsCallBacked = false;
        // 初始化登录模式。
        initSdkMode(context);

        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        //校验参数
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            sendSuccessMessage();
            return;
        }
        
        // TicketAuthManager is initialised before the availability check that reads from it.
        TicketAuthManager.getInstance().init(context);
        boolean isInputOk = checkVPNInitParameters(context, activity, type);
        // Bad parameters and an unavailable ticket both report SF_ERROR_URL_INVALID.
        if (!isInputOk || !ticketAuthAvailable(context))
        {
        	Log.info(TAG, "ticket auth invalid");
            ErrorCode errorCode = ErrorCode.SF_ERROR_URL_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //校验网络
        if (!NetworkHelper.isNetworkConnected(context.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }

        //初始化
        try
        {
            vpnModeInit(context, activity, type);
        }
        catch (SFException e)
        {
            Log.error(TAG, Log.getExceptionContent(e));
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_INIT_ERROR;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }
        
        // Read only after vpnModeInit succeeds; these stored values replace the address and
        // credential that other start methods take as arguments.
        String ticketCode = TicketAuthManager.getInstance().getmTicketCode();
        String address = TicketAuthManager.getInstance().getmVpnAddress();

        initCommonParams();
        mSFAuth.setLoginParam("auth.ticket.key", ticketCode);
        mLoginType = 2048;
        mApplication = context;
       
        if (!address.startsWith("https://") && !address.startsWith("http://"))
        {
            address = String.format(Locale.getDefault(), "https://%s", address);
        }
        URL vpnUrl = null;
        try
        {
		   vpnUrl = new URL(address);
		}
        catch (MalformedURLException e)
        {
        	// A malformed stored address reports SF_ERROR_AUTH_INIT_ERROR, where vpnAddressInit
        	// reports SF_ERROR_ADDRESS_FORMAT.
        	Log.error(TAG, "vpn address invalid");
        	ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_INIT_ERROR;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
		}
        
        String vpnAddress = dealVPNAddress(vpnUrl);
        startVpnLine(vpnAddress);
    }


    /**
     * ticket auth is available
     * @param context Application
     * @return boolean
     */
    public boolean ticketAuthAvailable(Context context) {
        // Always false in BYPASS mode, whatever TicketAuthManager holds.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return false;
        }
        else
        {
            return TicketAuthManager.getInstance().ticketAuthAvailable(context);
        }
    }


    /**
     * Non EasyApp user login
     * @return void
     */
    public void enableByPassMode() {
        // Nothing here resets the mode, so afterwards the start methods report success immediately
        // and most other methods return early.
        mSdkMode = IConstants.SdkMode.BYPASS;
    }

    /**
     * Initialize common parameters for all types of authentication
     */
    private void initCommonParams()
    {
        // Values go as strings: a 30 s timeout becomes "30" and the flag becomes "true" or
        // "false". Auto login and language are also saved as global settings.
        mSFAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(mAuthConnectTimeOut));
        mSFAuth.setLoginParam("GarsadexSdk.AutoLogin.Off.Key", String.valueOf(mAutoLoginOff));
        mSFAuth.setLoginParam("Auth.Device.language", mDefaultLanguage);
        SettingManager.getInstance().setGlobalValue("global_auto_login_off", mAutoLoginOff);
        SettingManager.getInstance().setGlobalValue("global_language", mDefaultLanguage);
    }

    /**
     * Initialize the login working mode, ordinary mode / non EasyApp mode.
     * @param context
     */
    private void initSdkMode(Context context) {
        // Can only switch to BYPASS; a non-encapsulated app keeps whatever mode was already set.
        if (VpnCommon.isEncapsulationApp(context)) {
            mSdkMode = IConstants.SdkMode.BYPASS;
        }
    }

    /**
     * do rand code auth
     *
     * @param randcode
     *        rand code
     * @return void
     * @throws SFException SFException
     */
    public void doRandCodeAuth(String randcode) throws SFException
    {
        // Follow-up step after the rand-code image is shown. It uses mApplication from an earlier
        // start call for the network check.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // Reset after the listener check so this step can deliver its own result.
        mIsCallBacked = false;

        // Failures below are reported to the listener; only a missing listener throws.
        if (TextUtils.isEmpty(randcode))
        {
            Log.error(TAG, "the graphic code is not set.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            mSFAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", randcode);
            // doVPNAuth maps type 22 to a type 1 login. On success, vpnCallback replays mLoginType
            // when it is not 1.
            doVPNAuth(22);
        }
    }

    /**
     * do user auth
     * @param userName
     *        username
     * @param userPassword
     *        vpn password
     * @return void
     * @throws SFException SFException
     */
    public void doPasswordAuth(String userName, String userPassword) throws SFException
    {
        // Same structure as the other do methods: BYPASS exit, then the listener check, then a
        // reset of mIsCallBacked, then input and network checks.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(userName) || null == userPassword)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            // Stored so a later doRenewPasswordAuth(String) can compare the new password against
            // it.
            mUserPassword = userPassword;
            mSFAuth.setLoginParam("NamePasswordAuth.name", userName);
            mSFAuth.setLoginParam("NamePasswordAuth.password", userPassword);
            doVPNAuth(1);
        }
    }

    /**
     * do certificate auth
     * @param certPath
     *        Certificate path
     * @param certPassword
     *        Certificate password
     * @return void
     * @throws SFException SFException
     */
    public void doCertificateAuth(String certPath, String certPassword) throws SFException
    {
        // Reuses the certificate parameter keys from startCertificateAuthLogin and logs in with
        // type 0.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(certPath) || null == certPassword)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            mSFAuth.setLoginParam("CertAuth.Certs.P12File", certPath);
            mSFAuth.setLoginParam("CertAuth.Certs.PassWord", certPassword);
            doVPNAuth(0);
        }
    }

    /**
     * do sms auth
     * @param smsCode
     *        sms code
     * @return void
     * @throws SFException SFException
     */
    public void doSMSAuth(String smsCode) throws SFException
    {
        // Answers an SMS step: the code goes to the auth object, and doVPNAuth uses type 2, the
        // same type getAuthMessage turns into an SmsMessage.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(smsCode))
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            mSFAuth.setLoginParam("Message.Auth.Code", smsCode);
            doVPNAuth(2);
        }
    }

    /**
     * do radius auth
     * @param radiusCode
     *        radius authentication codes
     * @return void
     * @throws SFException SFException
     */
    public void doRadiusAuth(String radiusCode) throws SFException
    {
        // Answers a challenge step of type 6, the type for which getAuthMessage builds a
        // ChallengeMessage.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(radiusCode))
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            // The reply is sent as the challenge answer parameter, then doVPNAuth runs type 6.
            mSFAuth.setLoginParam("Challenge.Auth.Reply", radiusCode);
            doVPNAuth(6);
        }
    }

    /**
     * do token auth
     * @param token
     *        token authentication code
     * @return void
     * @throws SFException SFException
     */
    public void doTokenAuth(String token) throws SFException
    {
        // Answers a token step; the token goes to the auth object and doVPNAuth runs type 7.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(token))
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            mSFAuth.setLoginParam("Token.Auth.Code", token);
            doVPNAuth(7);
        }
    }

    /**
     * do renew password auth
     * @param newPassword
     *        new password
     * @return void
     * @throws SFException SFException
     */
    public void doRenewPasswordAuth(String newPassword) throws SFException
    {
        // Needs mUserPassword from an earlier password login or doPasswordAuth; if it is null,
        // this reports SF_ERROR_AUTH_PARAM_EMPTY.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        // Checks run in order: null values, then equality with the stored password, then network.
        // So a new password equal to the old one fails even when offline.
        if (null == mUserPassword || null == newPassword)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (TextUtils.equals(mUserPassword, newPassword))
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            // Only the new password is set; the old one stays as set by the earlier login, and the
            // login runs as type 18.
            mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPassword);
            doVPNAuth(18);
        }
    }

    /**
     * do renew password auth
     * @param oldPassword
     *        old password
     * @param newPassword
     *        new password
     * @return void
     * @throws SFException SFException
     */
    public void doRenewPasswordAuth(String oldPassword, String newPassword) throws SFException
    {
        // Takes the old password explicitly instead of relying on mUserPassword, sets both values
        // and logs in with type 20.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        //回调不允许为空
        if (null == mLoginResultListener || null == mLoginResultListener.get())
        {
            Log.warn(TAG, "LoginResultListener is null");
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (null == oldPassword || null == newPassword)
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_PARAM_EMPTY;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (TextUtils.equals(oldPassword, newPassword))
        {
            ErrorCode errorCode = ErrorCode.SF_ERROR_NEW_PASSWORD_SAME_AS_OLD;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else if (!NetworkHelper.isNetworkConnected(mApplication.getApplicationContext()))
        {
            Log.info(TAG, "Network is not enable.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_NET_INVALID;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
        else
        {
            // Overwrites the stored password parameter with oldPassword before the change request.
            mSFAuth.setLoginParam("NamePasswordAuth.password", oldPassword);
            mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPassword);
            doVPNAuth(20);
        }
    }

    /**
     * Check the parameters of vpn sdk
     * 
     * @param context
     *            Application
     * @param activity
     *            activity
     * @param type
     *            VPNMode
     * @return boolean
     */
    private boolean checkVPNInitParameters(Application context, Activity activity, IConstants.VPNMode type)
    {
        // Only reports false; each caller turns that into SF_ERROR_URL_INVALID.
        if ((null == context) || (null == activity))
        {
            Log.error(TAG, "Application or context should not be null.");
            return false;
        }
        if (null == type)
        {
            Log.error(TAG, "VPN type is invlid.");
            return false;
        }
        return true;
    }

    /**
     * Initialize the VPN parameter
     * 
     * @param context
     *            Application
     * @param activity
     *            activity
     * @param type
     *            VPNMode
     * @return void
     * @throws SFException SFException
     */
    private void vpnModeInit(Application context, Activity activity, IConstants.VPNMode type)
        throws SFException // NOSONAR
    {
        // Any mode other than EASYAPP, including ones added to the enum later, maps to 2.
        if (type == IConstants.VPNMode.EASYAPP)
        {
            mVPNMode = 1;
        }
        else
        {
            mVPNMode = 2;
        }
        // Passes this manager as the delegate, so vpnCallback, vpnRndCodeCallback and
        // vpnStatusCallback come back here.
        mSFAuth.init(context, activity, this, mVPNMode);
    }
    
    

    /**
     * Initialize the VPN 
     * 
     * @param address
     *            The address of VPN
     * 
     * @return void
     */
    private void vpnAddressInit(String address)
    {
        // Runs on the main thread from onSelectLineSuccess, using the line-selection result's
        // address rather than the caller's URL.
        try
        {
            // 不包含协议前缀,则默认加上
            if (!address.startsWith("https://") && !address.startsWith("http://"))
            {
                address = String.format(Locale.getDefault(), "https://%s", address);
            }
            URL url = new URL(address);

            String strIp = url.getHost();

            long ip = VpnCommon.ipToLong(strIp);
            int port = (url.getPort() < 0) ? DEFAULT_PORT : url.getPort();
            // 启动vpn
            boolean bStart = mSFAuth.vpnInit(ip, port);
            // A false result ends the attempt with SF_ERROR_AUTH_INIT_ERROR. A true result means
            // vpnCallback will report the init outcome.
            if (!bStart)
            {
                Log.error(TAG, "vpn init fail, error is " + mSFAuth.vpnGeterr());
                sendFailedMessage(ErrorCode.SF_ERROR_AUTH_INIT_ERROR,
                    SFError.getErrorDesc(ErrorCode.SF_ERROR_AUTH_INIT_ERROR));
                return;
            }
        }
        catch (MalformedURLException e)
        {
            // A malformed address reports SF_ERROR_ADDRESS_FORMAT.
            Log.error(TAG, "Malformed URL Error, ", e);
            ErrorCode errorCode = ErrorCode.SF_ERROR_ADDRESS_FORMAT;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
    }

    /**
     * Logout from VPN
     * 
     * @return void
     */
    public void vpnLogout()
    {
        // BYPASS makes this a no-op. Otherwise ticket info is cleared, the network monitor is
        // stopped if an application is known, and any pending CONNECT line-selection task is
        // cancelled before the auth object logs out.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        clearTicketInfo();
        if (mApplication != null) {
            NetworkMonitor.getInstance().stopMonitor(mApplication);
        }
        LineSelectionModel.getInstance().doCancelLineTask(LineSelectionTask.TaskType.CONNECT);
        mSFAuth.vpnLogout();
    }

    /**
     * The callback of vpn authentication status
     * 
     * @param vpnResult
     *            Result of authentication
     * @param authType
     *            Type of authentication
     */
    @Override
    public void vpnCallback(int vpnResult, int authType)
    {
        // Main entry from the auth object: vpnResult says which stage finished, and authType says
        // which auth step it concerns.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        // The native error code is mapped to the ErrorCode whose value field matches. It is read
        // once up front because the -2 and -1 branches report it.
        ErrorCode reasonCode = EnumHelperUtil.getByIntegerCode(ErrorCode.class, "value", mSFAuth.vpnGetErrorCode());

        // 读取vpn回调的错误提示
        String errorInfo = (mSFAuth.vpnGeterr() == null) ? "" : mSFAuth.vpnGeterr();
        switch (vpnResult)
        {
            // vpnInit succeeded, so the login chosen by the start method runs now with the
            // parameters already set.
            case 1:
                Log.info(TAG, "vpn init success, current vpn status is " + mSFAuth.vpnQueryStatus());
                Log.info(TAG, "VPN初始化成功,开始认证流程..." + Log.getTimestamp());
                // 需要发起用户后续登录
                doVPNAuth(mLoginType);
                break;
            // Init failure goes to the listener with the native reason and message.
            case -2:
                Log.info(TAG, "init vpn fail, error info:" + errorInfo + Log.getTimestamp());
                sendFailedMessage(reasonCode, errorInfo);
                break;
            // An auth step succeeded: 17 ends login, 100 means the tunnel came up, and any other
            // type means a further step is needed.
            case 2:
                if (17 == authType)
                {
                    Log.info(TAG, "welcome to garsadex sslvpn!");

                    // EASYAPP模式收到VPN登录来的消息时, 直接返回成功消息
                    if (1 == mVPNMode)
                    {
                        // In mode 1 success is reported here. In mode 2 it waits for auth type 100
                        // and tunnel detection, so the listener hears only once traffic can flow.
                        notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");
                        sendSuccessMessage();
                    }
                    else
                    {
                        Log.info(TAG, "VPN认证成功,开始启动L3VPN服务..." + Log.getTimestamp());
                    }
                    // Ticket info is saved persistently on auth type 17 in both modes.
                    saveTicketInfo(true);
                }
                else if (100 == authType)
                {
                    // Success is not reported yet; waitForDetectTunnelSuccess probes until the
                    // tunnel answers or the retry limit is reached.
                    Log.info(TAG, "L3VPN tunnel OK!" + Log.getTimestamp());
                    // 探测隧道是否可用
                    waitForDetectTunnelSuccess();
                }
                else
                {
                    // After a rand-code step, the original login runs again unless it was the
                    // password login (type 1). In that case the code falls through and the
                    // listener receives onLoginProcess(22, null), because getAuthMessage has no
                    // case for 22.
                    if (22 == authType)
                    {
                        if ((1 != mLoginType))
                        {
                            // 图形验证码登录后, 还要使用原有验证方式登录
                            doVPNAuth(mLoginType);
                            break;
                        }
                    }
                    Log.info(TAG, "auth success, and need next auth, next auth type is " + authType);
                    // For example, type 2 yields an SmsMessage with phone number and countdown,
                    // type 6 a ChallengeMessage, and types 18 and 20 a ChangePswMessage; other
                    // types send a null message.
                    BaseMessage message = getAuthMessage(authType);
                    sendProcessMessage(authType, message);
                }// NOSONAR
                break;
            // Logout only changes status; the login listener is not called.
            case 3:
                notifyStatusChanged(ReasonCode.STATUS_USER_LOGOUT.value(), "");
                break;
            case 5:
                Log.info(TAG, "L3VPN startup successful.");
                break;
            // A cancelled auth is reported as the generic SF_ERROR_OTHER_ERROR.
            case 4:
                Log.info(TAG, "vpn auth cancel.");
                ErrorCode errorCode = ErrorCode.SF_ERROR_OTHER_ERROR;
                sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
                break;
            // The native message is logged, but the listener gets the fixed description for
            // SF_ERROR_START_L3VPN_FAILED.
            case -3:
                Log.info(TAG, "L3VPN failed to start, error:" + errorInfo);
                errorCode = ErrorCode.SF_ERROR_START_L3VPN_FAILED;
                sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
                break;
            case -5:
                Log.info(TAG, "L3VPN relogin.");
                break;
            // Auth failure; the native message is adjusted below before it is sent.
            case -1:
                Log.info(TAG, "vpn auth fail, error info:" + errorInfo);

                //凭证失效 清除票据
                if (authType == 2048 && errorInfo.contains(Values.strings.AUTH_TICKET_FAILED))
                {
                    // Stored ticket info is cleared when a ticket login (2048) fails with the
                    // ticket failure text, so the next attempt does not reuse it.
                    clearTicketInfo();
                }

                //强制修改密码 需要把密码策略带出来
                if (authType == 18 && errorInfo.contains(Values.strings.FORCE_CHANGE_PASSWORD_ERROR))
                {
                    // For a forced change on type 18, the text becomes the force-change string, a
                    // newline, then the password policy from the auth object.
                    errorInfo = Values.strings.FORCE_CHANGE_PASSWORD_ERROR+"\n"+mSFAuth.getPasswordPolicy();
                }
                
                sendFailedMessage(reasonCode, errorInfo);
            default:
                break;
        }
    }
    
    /**
     * wait for detect tunnel success
     */
    private void waitForDetectTunnelSuccess()
    {
        // The handler is built from Looper.myLooper(), so the thread running vpnCallback for auth
        // type 100 must have a Looper.
        SystemConfiguration sysConfig = SystemConfiguration.getInstance();
        final String vpnHost = sysConfig.getVpnDomain();
        final Handler detectTunnelMainHandler = new Handler(Looper.myLooper());
        Runnable detectTunnelRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                // AsyncTask instances run only once, so each round creates a new task and hands it
                // this runnable for onPostExecute to post again.
                DetectTunnelOnlineTask detectTask = new DetectTunnelOnlineTask(detectTunnelMainHandler, this);
                detectTask.executeOnExecutor(VPN_AUTH_TASK_EXECUTOR, vpnHost);
            }

        };
        // The first round is posted rather than run inline, so detection starts after the current
        // callback returns.
        detectTunnelMainHandler.post(detectTunnelRunnable);
    }

    /**
     * Inner class, so onPostExecute can use the manager's notifyStatusChanged and
     * sendSuccessMessage.
     */
    class DetectTunnelOnlineTask extends AsyncTask<String, Void, Boolean>
    {
        private Handler mMainHandler = null;

        private Runnable mRunnable = null;

        public DetectTunnelOnlineTask(Handler mainHandler, Runnable runnable)
        {
            mMainHandler = mainHandler;
            mRunnable = runnable;
        }

        /**
         * Override this method to perform a computation on a background thread.
         */
        @Override
        protected Boolean doInBackground(String... params)
        {
            // Anything other than exactly one host argument returns false, which leads to another
            // round.
            boolean online = false;

            if (params == null || params.length != 1)
            {
                return online;
            }

            try
            {
                String vpnHost = params[0];
                Log.info(TAG, "vpnHost: " + vpnHost);
                online = DTGarsadexTunnelSocket.detectTunnel(vpnHost);
            }
            catch (Exception ex)
            {
                Log.error(TAG, "detect online with an exception", ex);
                // An exception during the probe counts as online, so detection ends with success
                // instead of retrying.
                online = true;
            }

            return online;
        }

        /**
         * <p>
         * Runs on the UI thread after {@link #doInBackground}. The specified result is the value returned by
         * {@link #doInBackground}.
         * </p>
         * <p>
         * This method won't be invoked if the task was cancelled.
         * </p>
         * 
         * @param online
         * 
         */
        @Override
        protected void onPostExecute(Boolean online)
        {
            // The count is static and grows across rounds; it is reset only in the online branch
            // below.
            mCurrentDetectTunnelCount++;
            Log.info(TAG, "detectTunnel count=" + mCurrentDetectTunnelCount + " online=" + online);

            // Forces success on the 100th round: after 99 false results, the 100th is treated as
            // online whatever the probe returned.
            if (mCurrentDetectTunnelCount >= DETECT_TUNNEL_MAX_COUNT)
            {
                online = true;
            }

            if (online)
            {
                Log.info(TAG, "detect tunnel online ok!" + Log.getTimestamp());

                // L3VPN进行推送到此,表示L3VPN认证成功
                notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");
                sendSuccessMessage();
                // Reset so the next login's detection starts again from zero.
                mCurrentDetectTunnelCount = 0;
            }
            else
            {
                // Re-posts the same runnable after 100 ms on the handler captured in
                // waitForDetectTunnelSuccess.
                mMainHandler.postDelayed(mRunnable, DETECT_TUNNEL_DEFAULT_DELAY_MILLIS);
            }
        }
    }

    /**
     * save ticket info after login success
     * @return void
     */
    private void saveTicketInfo(boolean persistentSave) {
        // Called with true after an auth type 17 success in vpnCallback.
        Log.info(TAG, "save ticket info");
        TicketAuthManager.getInstance().saveTicketInfo(persistentSave);
    }

    /**
     * clear ticket info after logout
     * @return void
     */
    private void clearTicketInfo() {
        // Called by every start method except the ticket login, by vpnLogout, and after a failed
        // ticket auth.
        Log.info(TAG, "clear ticket info");
        TicketAuthManager.getInstance().clearTicketInfo();
    }

    /**
     * Status notification callback interface
     * 
     * @param reasonCode
     *            The status change code
     * @param reasonDes
     *            The description of status change
     */
    private void notifyStatusChanged(int reasonCode, String reasonDes)
    {
        // The status comes from queryStatus, not from reasonCode, so the reason is dropped when
        // the status is unchanged; a login-success reason while already online notifies nobody.
        IConstants.VPNStatus vpnStatus = queryStatus();
        if (vpnStatus != sVpnStatus)
        {
            Log.debug(TAG, "sVpnStatus:" + sVpnStatus + " vpnStatus:" + vpnStatus + " current Threadid: "
                    + android.os.Process.myTid());

            final StatusChangedReason statusChangedReason = new StatusChangedReason();
            statusChangedReason.reasonCode = ReasonCode.valueOf(reasonCode);
            statusChangedReason.reasonDes = reasonDes;

            // 异步方式回调状态改变监听器
            final IConstants.VPNStatus finalVPNStatus = vpnStatus;
            // Listeners are called on the main thread, while sVpnStatus is updated at once on the
            // calling thread, so a second call before the post runs already sees the new status.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    StatusChangeManager.getInstance().notifyStatusListener(finalVPNStatus, statusChangedReason);
                }
            });
            sVpnStatus = vpnStatus;

            // STATUS_VPNINFO_ERROR logs out synchronously, after the listener notification has
            // been queued.
            switch (statusChangedReason.reasonCode)
            {
                case STATUS_VPNINFO_ERROR:
                    vpnLogout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 隧道状态发生改变时执行的回调方法
     *
     * @param status 隧道状态
     */
    private void notifyTunnelStatusChanged(VpnStatus status)
    {
        // Tunnel statuses other than the three mapped below are ignored. Unlike
        // notifyStatusChanged, there is no BYPASS check and no call to queryStatus.
        IConstants.VPNStatus vpnStatus;
        switch (status)
        {
            case VPN_STATUS_CONNECTED:
                vpnStatus = IConstants.VPNStatus.VPNONLINE;
                break;
            case VPN_STATUS_RECONNECTING:
                vpnStatus = IConstants.VPNStatus.VPNRECONNECTED;
                break;
            case VPN_STATUS_DISCONNECTED:
                vpnStatus = IConstants.VPNStatus.VPNOFFLINE;
                break;
            default:
                return;
        }

        // Duplicate statuses are skipped. A reconnect reported while already offline is ignored,
        // so offline is not followed by a reconnect event.
        if (sVpnStatus != vpnStatus)
        {
            // 已离线时忽略重连状态
            if (sVpnStatus == IConstants.VPNStatus.VPNOFFLINE && vpnStatus == IConstants.VPNStatus.VPNRECONNECTED)
            {
                return;
            }

            Log.debug(TAG, "sVpnStatus: " + sVpnStatus + " vpnStatus: " + vpnStatus + " current Threadid: "
                + android.os.Process.myTid());
            // Updated before the post, and every event here carries the STATUS_TUNNEL_RECONNECTED
            // reason, including connected and disconnected.
            sVpnStatus = vpnStatus;

            final StatusChangedReason statusChangedReason = new StatusChangedReason();
            statusChangedReason.reasonCode = ReasonCode.STATUS_TUNNEL_RECONNECTED;
            statusChangedReason.reasonDes = "";

            // 异步方式回调状态改变监听器
            final IConstants.VPNStatus finalVPNStatus = vpnStatus;
            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    StatusChangeManager.getInstance().notifyStatusListener(finalVPNStatus, statusChangedReason);
                }

            });
        }
    }

    /**
     * Get the object of BaseMessage
     * 
     * @param authType
     *            The type of authentication
     * @return BaseMessage
     */
    private BaseMessage getAuthMessage(int authType)
    {
        // Builds the payload for onLoginProcess from the auth object's current data; types without
        // a case return null.
        BaseMessage baseMessage = null;
        switch (authType)
        {
            case 6:
                ChallengeMessage challengeMessage = new ChallengeMessage();
                challengeMessage.challengeMsg = mSFAuth.getChallengeMessage();
                baseMessage = challengeMessage;
                break;
            case 2:
                SmsMessage smsMessage = new SmsMessage();
                smsMessage.phoneNum = mSFAuth.getSmsPhoneNum();
                // The countdown string must be a decimal integer, because Integer.parseInt throws
                // NumberFormatException otherwise.
                smsMessage.countDown = Integer.parseInt(mSFAuth.getSmsCountDown());
                baseMessage = smsMessage;
                break;
            case 18:
            case 20:
                // Both password-change types carry the same policy message.
                ChangePswMessage changePwdMessage = new ChangePswMessage();
                changePwdMessage.policyMsg = mSFAuth.getPasswordPolicy();
                baseMessage = changePwdMessage;
                break;
            default:
                break;
        }
        return baseMessage;
    }

    /**
     * The callback of getting the rand code
     * 
     * @param data
     *            The rand code data
     * @return void
     */
    @Override
    public void vpnRndCodeCallback(byte[] data)
    {
        // Called by the auth object with image bytes. The listener is invoked on the calling
        // thread directly, not through mainHandler.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        RandCodeListener randCodeListener;
        if ((null != mRandCodeListener) && (null != (randCodeListener = mRandCodeListener.get())))
        {
            if (null != data)
            {
                InputStream stream = new ByteArrayInputStream(data);
                // The bytes are decoded through an in-memory stream into a Drawable.
                Drawable drawable = Drawable.createFromStream(stream, "rand_code");
                randCodeListener.onShowRandCode(drawable);
            }
            else
            {
                Log.error(TAG, "Randcode data is empty");
            }
        }
        else
        {
            Log.warn(TAG, "RandCodeListener is null");
        }
    }
    
    /**
     * 监听状态的变化
     * 
     * @param reasonCode
     *            变化的步骤
     */
    public void statusChangedCallback(int reasonCode){
        // Public entry for reason codes. It reports only when the status from queryStatus differs
        // from the last reported one.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }

        notifyStatusChanged(reasonCode,"");
    }

    /**
     * Implement the authentication of vpn
     * 
     * @param type
     *            The type of authentication
     * @return void
     */
    private void doVPNAuth(int type)
    {
        // Only the listed types reach vpnLogin; anything else reports SF_ERROR_AUTH_TYPE_UNSPPORT.
        if (mSdkMode == IConstants.SdkMode.BYPASS)
        {
            return;
        }
        Log.info(TAG, "start certification:" + type);

        // 发起认证
        if (0 != type
        && 1 != type
        && 2 != type
        && 3 != type
        && 6 != type
        && 7 != type
        && 11 != type
        && 16 != type
        && 18 != type
        && 20 != type
        && 22 != type
        && 2048 != type)
        {
            Log.error(TAG, "incorrect authentication type.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_AUTH_TYPE_UNSPPORT;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }
        // 图形验证码按用户名密码方式登录
        if (22 == type)
        {
            // The rand-code step logs in as a password login, using the rand code parameter set by
            // doRandCodeAuth.
            type = 1;
        }
        // A false return is reported at once with the native code and message. A true return means
        // the result will come through vpnCallback.
        if (!mSFAuth.vpnLogin(type))
        {
            Log.warn(TAG, "authentication failed.");
            ErrorCode reasonCode = EnumHelperUtil.getByIntegerCode(ErrorCode.class, "value",
                mSFAuth.vpnGetErrorCode());
            // 读取vpn回调的错误提示
            String errorInfo = (mSFAuth.vpnGeterr() == null) ? "" : mSFAuth.vpnGeterr();
            sendFailedMessage(reasonCode, errorInfo);
        }
    }

    /**
     * Select line according to given address
     * 
     * @param address
     *            The address of line
     * @return void
     */
    private void startVpnLine(String address)
    {
        // Needs mApplication, so it is only called after the start methods store it.
        Log.info(TAG, "开始选路..." + Log.getTimestamp());

        // The model is initialised before each post, and this manager receives the result through
        // onSelectLineSuccess or onSelectLineFailed.
        LineSelectionModel.getInstance().init(mApplication.getApplicationContext());
        LineSelectionModel.getInstance().postLineSelectTask(address, LineSelectionTask.TaskType.CONNECT, this, null);
    }

    /**
     * Called when query success and given the line information.
     * 
     * @param lineResult
     *            the line information.
     * @param lineChanged
     *            The result of line selection was changed or not.
     * @see #onSelectLineFailed(int)
     */
    @Override
    public void onSelectLineSuccess(final LineResult lineResult, boolean lineChanged)
    {
        // A null result or an empty selected URL is treated as a selection failure.
        if (lineResult == null || TextUtils.isEmpty(lineResult.selectUrl))
        {
            Log.warn(TAG, "select line success,but the address is empty");
            ErrorCode errorCode = ErrorCode.SF_ERROR_SELECT_LINE_FAILED;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
            return;
        }
        Log.info(TAG, "Select Line Success, url:" + lineResult.selectUrl);
        Log.info(TAG, "选路成功,开始初始化VPN...!"+ Log.getTimestamp());

        // 选路结果落地
        LineSelectionModel selectLineModel = LineSelectionModel.getInstance();
        // The selection is saved under the caller's full URL from dealVPNAddress; if saving fails,
        // the VPN is not initialised.
        boolean saved = selectLineModel.saveSelectInfo(mAddress, lineResult);

        if (saved)
        {
            // 在主线程中初始化VPN
            mainHandler.post(new Runnable()
            {

                @Override
                public void run()
                {
                    // Posted to mainHandler so vpnInit runs on the main thread with the selected
                    // VPN address.
                    vpnAddressInit(lineResult.vpnAddress);
                }

            });
        }
        else
        {
            Log.info(TAG, "Save select line info failed.");
            ErrorCode errorCode = ErrorCode.SF_ERROR_SELECT_LINE_FAILED;
            sendFailedMessage(errorCode, SFError.getErrorDesc(errorCode));
        }
    }

    /**
     * Called when fail to query select line information.
     * 
     * @param errorCode
     *            error code of querying select information
     * @see #onSelectLineSuccess(LineResult, boolean)
     */
    @Override
    public void onSelectLineFailed(int errorCode)
    {
        // Maps the selection error to an ErrorCode: -1 URL invalid, -2 connect failed, -4 address
        // format, -5 out of memory, -6 domain resolve; -3 and any other value, such as -7, give
        // select-line failed.
        Log.error(TAG, "Select Line Failed:" + errorCode);
        Log.info(TAG, "选路失败!" + Log.getTimestamp());

        ErrorCode code;
        switch (errorCode)
        {
            case -1:
                code = ErrorCode.SF_ERROR_URL_INVALID;
                sendFailedMessage(code, SFError.getErrorDesc(code));
                break;
            case -4:
                code = ErrorCode.SF_ERROR_ADDRESS_FORMAT;
                sendFailedMessage(code, SFError.getErrorDesc(code));
                break;
            case -3:
                code = ErrorCode.SF_ERROR_SELECT_LINE_FAILED;
                sendFailedMessage(code, SFError.getErrorDesc(code));
                break;
            case -2:
                code = ErrorCode.SF_ERROR_CONNECT_VPN_FAILED;
                sendFailedMessage(code, SFError.getErrorDesc(code));
                break;
            case -5:
                code = ErrorCode.SF_ERROR_OUT_OF_MEMORY;
                sendFailedMessage(code, SFError.getErrorDesc(code));
                break;
            case -6:
                code = ErrorCode.SF_ERROR_DOMAN_RESOLVE_FAILED;
                sendFailedMessage(code, SFError.getErrorDesc(code));
                break;
            default:
                code = ErrorCode.SF_ERROR_SELECT_LINE_FAILED;
                sendFailedMessage(code, SFError.getErrorDesc(code));
                break;

        }
    }

    /**
     * Package-private. Besides returning URL.toString(), it records host and address in fields
     * that onSelectLineSuccess reads later.
     */
    String dealVPNAddress(URL vpnAddress)
    {
        mHostStr = vpnAddress.getHost();
        mAddress = vpnAddress.toString();
        return mAddress;
    }

    /**
     * The listener is captured strongly when the call is made, so it stays alive until the posted
     * runnable runs.
     */
    private void sendFailedMessage(final ErrorCode errorCode, final String errorStr)
    {
        final LoginResultListener loginResultListener;
        if ((null != mLoginResultListener) && (null != (loginResultListener = mLoginResultListener.get())))
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked and set on the main thread when the runnable runs, not when it is
                    // posted; of several queued results, only the first one to run is delivered.
                    if (!mIsCallBacked) {
                        mIsCallBacked = true;
                        loginResultListener.onLoginFailed(errorCode, errorStr);
                    }
                }
            });
        }
        else
        {
            Log.warn(TAG, "LoginResultListener is null");
        }
    }

    /**
     * The success log line is written even when no listener is left to receive the result.
     */
    private void sendSuccessMessage()
    {
        Log.info(TAG, "VPN启动成功,欢迎使用!" + Log.getTimestamp());
        final LoginResultListener loginResultListener;
        if ((null != mLoginResultListener) && (null != (loginResultListener = mLoginResultListener.get())))
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsCallBacked) {
                        mIsCallBacked = true;
                        loginResultListener.onLoginSuccess();
                    }
                }
            });
        }
        else
        {
            Log.warn(TAG, "LoginResultListener is null");
        }
    }

    /**
     * This also sets mIsCallBacked, so after a process message nothing else is delivered until the
     * next do method resets the flag for its step.
     */
    private void sendProcessMessage(final int nextAuthType, final BaseMessage message)
    {
        final LoginResultListener loginResultListener;
        if ((null != mLoginResultListener) && (null != (loginResultListener = mLoginResultListener.get())))
        {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsCallBacked) {
                        mIsCallBacked = true;
                        loginResultListener.onLoginProcess(nextAuthType, message);
                    }
                }
            });
        }
        else
        {
            Log.warn(TAG, "LoginResultListener is null");
        }
    }
    
    /**
     * 隧道状态变化回调函数
     */
    @Override
    public void vpnStatusCallback(VpnStatus vpnStatus)
    {
        // Forwarded without a BYPASS check, so tunnel status changes reach listeners in any mode.
        notifyTunnelStatusChanged(vpnStatus);
    }

    /**
     * Package-private callback type with one method that takes a success flag and a location
     * string.
     */
    interface DNSCallback
    {
        /**
         * 在DNS操作返回后执行的任务
         * 
         * @param result
         * @param location
         */
        void doAfterDNSTask(boolean result,String location);
    }
}
