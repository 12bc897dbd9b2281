/*
 * Keeps one process-wide account state for the app: the current Account, read lazily from
 * AccountPrefs with a guest placeholder as fallback, a login-in-progress flag, and callback slots
 * and maps keyed by LifecycleOwner. The login entry points reset a store, set the flag under the
 * class lock and hand a callback to AccountApi. The protected hooks onPassportResult and
 * onAccountChanged carry a login forward and finish it: the account is saved, the flag cleared and
 * listeners are told through TaskRunner tasks. Registered callbacks are tied to lifecycle
 * observers that drop them on ON_DESTROY. init must run before getInstance returns anything but
 * null, and the first init also runs a one-time cleanup of old account data.
 */
package com.elnoren.study.account;

import android.app.Application;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.MainThread;
import android.webkit.ValueCallback;

import com.elnoren.network.util.CookieHelper;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfo;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.elnoren.study.account.model.Controlinfo;
import com.elnoren.study.account.model.CxFanya;
import com.elnoren.study.account.model.CxOpac;
import com.elnoren.study.account.model.Mirror;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.elnoren.study.account.old.CookieResetInfo;
import com.elnoren.study.account.old.OldAccountData;
import com.elnoren.util.PreferenceUtil;
import com.elnoren.util.ResultTask;
import com.elnoren.util.StringUtils;
import com.elnoren.util.Task;
import com.elnoren.util.TaskRunner;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 统一账号管理类
 */
public class AccountManager {

    /**
     * GUEST_NAME and the three empty ids make up the guest placeholder built by getGuestAccount;
     * isGuest treats any account with a null or empty uid or puid as a guest.
     */
    public static final String GUEST_NAME = "guest";
    public static final String EMPTY_UID = "";
    public static final String EMPTY_PUID = "";
    public static final String EMPTY_FID = "";
    /**
     * Written only inside init under the class lock; getInstance returns null until init has run.
     */
    private static AccountManager instance;
    private Application application;
    private AccountUi navigator;
    private AccountTokenProvider versionProvider;
    private DefaultAccountHandler continueLoginHelper;
    private AccountApi loginService;
    private LoginDispatcher loginStore;
    private CaptchaListener sessionStore;
    /**
     * A LinkedHashMap, so lifecycle listeners are notified in the order their owners first
     * registered; each owner holds one listener, and a later add replaces it.
     */
    private LinkedHashMap<LifecycleOwner, AccountListener> lifecycleCallbacks = new LinkedHashMap<>();
    /**
     * One-shot listeners: notifyAccountListeners schedules each of them once and then empties the
     * map.
     */
    private LinkedHashMap<LifecycleOwner, AccountReadyListener> accountListeners = new LinkedHashMap<>();
    /**
     * A HashMap, so the order in which account handlers are notified is not defined.
     */
    private Map<LifecycleOwner, AccountHandler> accountHandlers = new HashMap<>();
    private boolean forceLoginFlag;
    protected LoginStateListener loginStateListener;

    /**
     * Cached account; null means the next getAccount reloads it from AccountPrefs.
     */
    private Account currentAccount;
    /**
     * Each pending slot holds one callback, so a newer request replaces an older one; the
     * lifecycle observers clear a slot only while it still holds their own callback.
     */
    private LoginResultListener pendingResultListener;
    private LoginListener pendingLoginCallback;
    private LoginAction pendingCompleteListener;
    private Account guestAccount;
    /**
     * Once true, isLoggedIn returns it without reading prefs again; only clearAccount sets it back
     * to false.
     */
    private boolean loggedIn;
    /**
     * Guards every login start: doLogin, loginWithParams, tryAutoLogin and
     * loginWithCertificationUrl all refuse to start while it is true, and onAccountChanged clears
     * it.
     */
    private boolean loggingIn;
    /**
     * Set by migrateOldAccounts when no account is saved but the old cookie list has more than
     * three entries; tryAutoLogin reads it once and resets it.
     */
    private boolean hasOldAccounts;
    /**
     * Old cookies kept from migrateOldAccounts until uploadOldAccounts writes them to the cookie
     * store.
     */
    private List<String> pendingOldAccounts = new ArrayList<>();
    /**
     * Name of the preference file; the next two constants are its keys, one marking that the
     * cleanup ran and one holding the cookie reset record as JSON.
     */
    private static final String CLEAR_OLD_DATA_KEY = "clearOldAccountData";
    private static final String CLEAN_5_KEY = "clean5";
    private static final String DELETE_COOKIES_KEY = "deleteCookies";

    @SuppressWarnings("all")
    private AccountManager(Application application, AccountUi navigator, AccountTokenProvider versionProvider) {
        this.application = application;
        this.navigator = navigator;
        this.versionProvider = versionProvider;
        // Each store is created once and reset before each request that uses it, so all login
        // attempts share the same objects.
        this.loginStore = new LoginDispatcher();
        this.sessionStore = new CaptchaListener();
        this.continueLoginHelper = new DefaultAccountHandler();
        this.loginService = new AccountApi();
    }

    /**
     * 初始化AccountManager，进行一些事前的准备。
     *
     * @param application 整个应用存活的期间。通过{@link Application#onCreate()}方法可以获取到。
     * @param navigator   处理所有的跳转逻辑。
     * @return 为{@link #getInstance()}返回唯一的实例
     */
    public static AccountManager init(Application application, AccountUi navigator) {
        // Later calls to either init return the first instance and ignore their arguments.
        return init(application, navigator, null);
    }


    /**
     * 初始化AccountManager，进行一些事前的准备。
     *
     * @param application  整个应用存活的期间。通过{@link Application#onCreate()}方法可以获取到。
     * @param navigator    处理所有的跳转逻辑。
     * @param ticketFetch  提供版本号
     * @return 唯一的实例
     */
    @SuppressWarnings("all")
    public static AccountManager init(Application application, AccountUi navigator, AccountTokenProvider ticketFetch) {
        // Double-checked: the outer check skips the lock once the instance exists, and the inner
        // check stops two threads from both building one.
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(application, navigator, ticketFetch);
                    // Runs only for the instance that was just built, so the legacy cleanup is
                    // attempted once per process at most.
                    instance.migrateOldAccounts();
                }
            }
        }
        return instance;
    }

    // 旧版本只执行一次：清理旧账号数据，必要时删除 WebView 的 Cookie 文件并记录结果
    private synchronized void migrateOldAccounts() {
        String versionName = versionProvider != null ? versionProvider.getVersionName() : null;
        // Nothing below runs for version 4.1 or later, or when no version provider was given,
        // because an empty version does not count as legacy.
        if (!isLegacyVersion(versionName)) return;

        // The flag is written before any cleanup work, so a crash partway through still stops the
        // cleanup from running on the next start.
        if (!PreferenceUtil.getBoolean(application, CLEAR_OLD_DATA_KEY, CLEAN_5_KEY, false)) {
            PreferenceUtil.putBoolean(application, CLEAR_OLD_DATA_KEY, CLEAN_5_KEY, true);
            pendingOldAccounts.clear();
            hasOldAccounts = false;
            boolean pass = true;
            // The local currentAccount hides the field, and this method reads the saved account
            // without filling the cache.
            Account currentAccount = AccountPrefs.loadAccount(application);
            if (currentAccount != null) {
                // A saved account with more than three cookies keeps its login and sets pass to
                // false, which skips the cookie file deletion below; with three or fewer cookies
                // the saved puid and prefs are cleared.
                if (CookieHelper.getCookieList("https://sso.study.example/").size() > 3) {
                    pass = false;
                } else {
                    AccountPrefs.clearPuid(application);
                    AccountPrefs.clearPrefs(application);
                }
            } else {
                // With no saved account, an old cookie list of more than three entries is kept for
                // uploadOldAccounts and flagged so that tryAutoLogin goes on to log in.
                List<String> tempList = OldAccountData.loadCookies(application);
                if (tempList.size() > 3) {
                    pendingOldAccounts.addAll(tempList);
                    hasOldAccounts = true;
                }
            }
            // Old account data is cleared in every branch, including the one that returns next.
            OldAccountData.clear(application);
            if (!pass) return;
            // Record of what happened to the WebView cookie files, filled step by step below.
            CookieResetInfo resetInfo = new CookieResetInfo();
            try {
                // Works on the WebView cookie database file and its journal directly on disk, and
                // records whether each exists and whether the database can be read and written.
                File cookies = new File("/data/data/com.elnoren.mobile/app_webview/Cookies");
                boolean isCookiesExist = cookies.exists();
                resetInfo.setCookiesExist(isCookiesExist);
                resetInfo.setCookiesCanRead(cookies.canRead());
                resetInfo.setCookiesCanWrite(cookies.canWrite());

                File cookiesJournal = new File("/data/data/com.elnoren.mobile/app_webview/Cookies-journal");
                boolean isCookiesJournalExist = cookiesJournal.exists();
                resetInfo.setCookiesJournalExist(isCookiesJournalExist);

                // Each file is deleted only if it existed, and the result of each delete is stored
                // in the record.
                if (isCookiesExist) {
                    boolean isCookiesDeleted = cookies.delete();
                    resetInfo.setCookiesDeleted(isCookiesDeleted);
                }

                if (isCookiesJournalExist) {
                    boolean isCookiesJournalDeleted = cookiesJournal.delete();
                    resetInfo.setCookiesJournalDeleted(isCookiesJournalDeleted);
                }

                long currentTimeMillis = System.currentTimeMillis();
                resetInfo.setTime(currentTimeMillis);
                // The record holds the deletion time both as epoch millis and as readable local
                // text.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                resetInfo.setDate(simpleDateFormat.format(new Date(currentTimeMillis)));
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // In finally, so the record is saved as JSON even when a step above throws; it
                // then holds only the fields set before the failure.
                PreferenceUtil.putString(application, CLEAR_OLD_DATA_KEY, DELETE_COOKIES_KEY, new Gson().toJson(resetInfo));
            }
        }
    }

    // 版本号低于 4.1 视为旧版本
    private boolean isLegacyVersion(String versionName) {
        // An empty or missing version name is never treated as legacy.
        if (StringUtils.isEmpty(versionName)) return false;
        // Any parse failure, such as a non-numeric part, yields the default false through
        // TaskRunner.execute, so such a version is not treated as legacy.
        Boolean willingPass = TaskRunner.execute(false, new ResultTask<Boolean>() {
            @Override
            public Boolean run() throws Throwable {
                // Example: "3.9.2" splits into ["3","9","2"] and 3 < 4 gives true; "4.0" gives
                // true since the major is 4 and the minor 0 < 1; "4.1.0" gives false; "5" has one
                // part and gives false.
                String[] parts = versionName.split("\\.");
                if (parts.length >= 2) {
                    if (Integer.parseInt(parts[0]) < 4) {
                        return true;
                    } else if (Integer.parseInt(parts[0]) == 4 && Integer.parseInt(parts[1]) < 1) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Unboxes the Boolean that TaskRunner.execute returned.
        return willingPass;
    }

    public synchronized void uploadOldAccounts() {
        // Copies and clears before using the list, so the old cookies are handed over once and a
        // second call finds nothing and returns.
        List<String> temp = new ArrayList<>();
        temp.addAll(pendingOldAccounts);
        pendingOldAccounts.clear();
        if (temp.isEmpty()) return;
        CookieHelper.setCookies("https://sso.study.example/", temp);
    }

    /**
     * 获取单例对象，需要先调用 {@link #init}
     *
     * @return 唯一实例
     */
    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Clears only the saved puid and the loggedIn flag; currentAccount keeps the cached account
     * until refreshAccount runs, so isGuest is unchanged by this call alone.
     */
    public void clearAccount() {
        AccountPrefs.clearPuid(application);
        loggedIn = false;
    }

    public boolean isLoggingIn() {
        return loggingIn;
    }

    protected void setLoggingIn(boolean b) {
        this.loggingIn = b;
    }

    /**
     * 表明当前是否已经登录
     */
    public boolean isLoggedIn() {
        // Cached true wins, so a successful check is not repeated.
        if (loggedIn) return true;
        // While a login runs the saved state is not read, so the result stays false unless an
        // earlier call already set it.
        if (!isLoggingIn()) {
            String ssoPuid = AccountPrefs.getPuid(application);
            if (StringUtils.isNotEmpty(ssoPuid)) {
                Account account = AccountPrefs.loadAccount(application);
                // Counts as logged in only when the saved account's puid equals the separately
                // saved puid; for example, after clearAccount removes the puid this fails even
                // though the account JSON may remain.
                if (account != null && Objects.equals(account.getPuid(), ssoPuid)) {
                    loggedIn = true;
                }
            }
        }
        return loggedIn;
    }

    /**
     * 是否已经绑定了账号
     *
     * @param code 1 图书馆，2 泛雅
     */
    public boolean hasBoundAccount(int code) {
        // Treats code as a bit mask over the account's bound flags; for example, boundaccount 3
        // has both bits, so codes 1 and 2 both pass, while boundaccount 2 passes only code 2. A
        // guest always gets false.
        return !isGuest() && (getAccount().getBoundaccount() & code) == code;
    }

    /**
     * 对应模块是否已经登录
     *
     * @param code 1 图书馆，2 泛雅
     */
    public boolean hasLoginId(int code) {
        // Same bit-mask test as hasBoundAccount, applied to the account's loginId value.
        return !isGuest() && (getAccount().getLoginId() & code) == code;
    }

    /**
     * 是否已经绑定了图书馆账号
     */
    public boolean isOpacBound() {
        return hasBoundAccount(1);
    }


    /**
     * 是否已经绑定了泛雅账号
     */
    /**
     * Whether the account's unit shows its course list as a web page (control setting
     * "webCourse" 1) rather than the app's own list.
     */
    public boolean isWebCourseMode() {
        // The control info may be null for an account that was loaded without passing through
        // onAccountChanged, so null counts as not in web-course mode.
        Controlinfo controlinfo = getAccount().getControlinfo();
        return controlinfo != null && controlinfo.getWebCourse() == 1;
    }

    public boolean isFanyaBound() {
        return hasBoundAccount(2);
    }

    /**
     * 表明图书馆模块是否已经登录
     */
    public boolean hasOpacLoginId() {
        return hasLoginId(1);
    }


    /**
     * 表明泛雅模块是否已经登录
     */
    public boolean hasFanyaLoginId() {
        return hasLoginId(2);
    }

    /**
     * 打开图书馆，此方法内部不进行判断。
     */
    public void startOpac() {
        if (navigator != null) {
            // Uses the account's fid; for the guest placeholder that is the empty EMPTY_FID.
            navigator.handleUrl(null, UrlBuilder.opacUrl(getAccount().getFid()));
        }
    }

    /**
     * 打开泛雅，此方法内部不进行判断
     */
    public void startFanya() {
        if (navigator != null) {
            navigator.handleUrl(null, UrlBuilder.fanyaUrl());
        }
    }

    /**
     * 根据类型启动某个具体模块
     *
     * @param code 1 图书馆，2 泛雅
     */
    public void startByType(int code) {
        if (code == 1) {
            startOpac();
        } else if (code == 2) {
            startFanya();
        }
    }

    /**
     * 打开账号绑定页面
     *
     * @param code 1 图书馆，2 泛雅
     */
    public void openLoginUrl(int code) {
        // Does nothing when the module is already logged in or when no login URL is known; a guest
        // always gets an empty merge, so no page opens for a guest.
        if (!hasLoginId(code)) {
            AccountInfoMerge merge = getAccountInfoMerge(code);
            String loginUrl = merge.getLoginUrl();
            if (StringUtils.isNotEmpty(loginUrl)) {
                openUrl(loginUrl);
            }
        }
    }

    /**
     * 如果已经登录对应模块，则直接执行；否则打开登录地址，登录成功后执行。
     *
     * @param code       1 图书馆，2 泛雅
     * @param actManager LifecycleOwner 基于生命周期安全的回调
     * @param callback   如果生命周期处于 销毁中或销毁后，则此回调失效
     */
    public void runIfBound(int code, LifecycleOwner actManager, LoginAction callback) {
        // When the module is logged in the callback runs right away on this thread; otherwise it
        // waits in pendingCompleteListener and onAccountChanged runs it after the next successful
        // login. With no login URL the callback is dropped and never runs.
        if (hasLoginId(code)) {
            callback.run();
        } else {
            AccountInfoMerge merge = getAccountInfoMerge(code);
            String loginUrl = merge.getLoginUrl();
            if (StringUtils.isNotEmpty(loginUrl)) {
                openUrlWithCallback(loginUrl, actManager, callback);
            }

        }
    }

    /**
     * 账号是否有镜像，如果有则替换不同的api地址
     */
    public boolean hasMirrorDomains() {
        // Only a unit config that carries a Mirror object can report mirror domains; the answer
        // then comes from StringUtils.isNotEmpty over the six mirror domains.
        UnitConfigInfo unitConfigInfo = getAccount().getUnitConfigInfo();
        if (unitConfigInfo != null) {
            Mirror mirror = unitConfigInfo.getMirror();
            Mirror param = unitConfigInfo.getMirror();
            if (param != null) {
                return StringUtils.isNotEmpty(
                        mirror.getStatisticalWebDomain(),
                        mirror.getPassport2Domain(),
                        mirror.getCourseDomain(),
                        mirror.getFanyaAppDomain(),
                        mirror.getStudyStatisticalDomain(),
                        mirror.getMoocDomain()
                );
            }
        }
        return false;
    }

    public Account getAccount() {
        // Loads the saved account first and falls back to the guest; the guest is cached too, so
        // an account saved later is seen only after refreshAccount.
        if (currentAccount == null) {
            currentAccount = AccountPrefs.loadAccount(application);
        }
        if (currentAccount == null) {
            currentAccount = getGuestAccount();
        }
        return currentAccount;
    }

    /**
     * 表明是否为游客；
     * 游客或者未登录都返回true
     * 只有真正登录返回false
     */
    public boolean isGuest() {
        Account account = getAccount();
        // The guest placeholder has empty uid and puid, so it always counts as a guest here.
        return account.getUid() == null || account.getPuid() == null ||
                Objects.equals(account.getUid(), "") || Objects.equals(account.getPuid(), "");
    }

    private void refreshAccount() {
        // Drops the cache first so that getAccount reads AccountPrefs again instead of returning
        // the old object.
        currentAccount = null;
        currentAccount = getAccount();
    }

    private Account getGuestAccount() {
        // Built once and reused, so every guest lookup returns the same object.
        if (guestAccount == null) {
            guestAccount = new Account();
            guestAccount.setUid(EMPTY_UID);
            guestAccount.setPuid(EMPTY_PUID);
            guestAccount.setFid(EMPTY_FID);
            guestAccount.setName(GUEST_NAME);
        }
        return guestAccount;
    }

    public String getDisplayName() {
        if (!isGuest()) {
            Account account = getAccount();
            // Main type 1 shows the email and type 2 the phone, even if that field is empty; other
            // types use the first non-empty of uname, email and phone. A guest, or an account with
            // none of these, gets "".
            if (account.getMaintype() == 1) {
                return account.getEmail();
            } else if (account.getMaintype() == 2) {
                return account.getPhone();
            } else if (StringUtils.isNotEmpty(account.getUname())) {
                return account.getUname();
            } else if (StringUtils.isNotEmpty(account.getEmail())) {
                return account.getEmail();
            } else if (StringUtils.isNotEmpty(account.getPhone())) {
                return account.getPhone();
            }
        }
        return "";
    }

    /**
     * 根据类型构造合并对象
     *
     * @param code 1 图书馆，2 泛雅
     */
    public AccountInfoMerge getAccountInfoMerge(int code) {
        // Maps code 1 to "cx_opac" and code 2 to "cx_fanya"; any other code gives "", which yields
        // the whole account as JSON.
        if (code == 1) return buildAccountInfoMerge("cx_opac");
        else if (code == 2) return buildAccountInfoMerge("cx_fanya");
        return buildAccountInfoMerge("");
    }

    public AccountInfoMerge buildAccountInfoMerge(String type) {
        AccountInfoMerge accountInfoMerge = new AccountInfoMerge();
        // A guest gets a merge with no fields set, so callers see an empty login URL.
        if (!isGuest()) {
            if (StringUtils.isEmpty(type)) {
                // An empty type carries only the full account JSON, with no id or URLs.
                accountInfoMerge.setJsonString(new Gson().toJson(getAccount()));
            } else if (Objects.equals(type, "cx_opac")) {
                AccountInfo accountInfo = getAccount().getAccountInfo();
                // A missing section leaves the merge empty instead of failing.
                if (accountInfo != null && accountInfo.getCx_opac() != null) {
                    CxOpac cx_opac = accountInfo.getCx_opac();
                    accountInfoMerge.setId(cx_opac.getLoginId());
                    accountInfoMerge.setBoundUrl(cx_opac.getBoundUrl());
                    accountInfoMerge.setLoginUrl(cx_opac.getLoginUrl());
                    accountInfoMerge.setTipTitle(cx_opac.getTiptitle());
                    accountInfoMerge.setTipUname(cx_opac.getTipuname());
                    accountInfoMerge.setTipPwd(cx_opac.getTippwd());
                    accountInfoMerge.setJsonString(new Gson().toJson(cx_opac));
                }
            } else if (Objects.equals(type, "cx_fanya")) {
                AccountInfo accountInfo = getAccount().getAccountInfo();
                if (accountInfo != null && accountInfo.getCx_fanya() != null) {
                    CxFanya cx_fanya = accountInfo.getCx_fanya();
                    accountInfoMerge.setId(cx_fanya.getLoginId());
                    accountInfoMerge.setBoundUrl(cx_fanya.getBoundUrl());
                    accountInfoMerge.setLoginUrl(cx_fanya.getLoginUrl());
                    accountInfoMerge.setTipTitle(cx_fanya.getTiptitle());
                    accountInfoMerge.setTipUname(cx_fanya.getTipuname());
                    accountInfoMerge.setTipPwd(cx_fanya.getTippwd());
                    accountInfoMerge.setJsonString(new Gson().toJson(cx_fanya));
                }
            }
        }
        return accountInfoMerge;
    }


    /**
     * Inverse of getLoginTypeName: unknown names map to 0, which matches no module bit.
     */
    public int getTypeCode(String type) {
        if (Objects.equals(type, "cx_opac")) {
            return 1;
        }
        if (Objects.equals(type, "cx_fanya")) {
            return 2;
        }
        return 0;
    }

    /**
     * 添加生命周期监听函数
     *
     * @param lifecycler 生命周期拥有者
     * @param listener   回调
     */
    @MainThread
    public void addLifecycleCallback(LifecycleOwner lifecycler, AccountListener listener) {
        // An owner that is already destroyed would never send ON_DESTROY again, so registering it
        // would leave its listener in the map for good.
        if (lifecycler == null || lifecycler.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (listener == null) {
            return;
        }
        // The observer is added only on the first registration per owner, so replacing the
        // listener does not stack observers; the observer removes whatever listener the owner
        // holds at destroy time.
        if (!lifecycleCallbacks.containsKey(lifecycler)) {
            lifecycler.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeLifecycleCallback(lifecycler);
                        lifecycler.getLifecycle().removeObserver(this);
                    }
                }

            });
        }
        lifecycleCallbacks.put(lifecycler, listener);
    }

    @MainThread
    public void removeLifecycleCallback(LifecycleOwner lifecycle) {
        lifecycleCallbacks.remove(lifecycle);
    }

    @MainThread
    void notifyStart() {
        // Each listener's onLogin runs in its own Task; onAccountChanged calls this after a
        // successful login.
        for (final AccountListener listener : lifecycleCallbacks.values()) {
            if (listener != null) {
                TaskRunner.execute(new Task() {
                    @Override
                    public void run() throws Throwable {
                        listener.onLogin();
                    }
                });
            }
        }
    }

    @MainThread
    void notifyResume() {
        // Calls onBeforeLogout on each listener; clearAllAccountState schedules this before the
        // account state is cleared.
        for (final AccountListener listener : lifecycleCallbacks.values()) {
            if (listener != null) {
                TaskRunner.execute(new Task() {
                    @Override
                    public void run() throws Throwable {
                        listener.onBeforeLogout();
                    }
                });
            }
        }
    }

    @MainThread
    void notifyStop() {
        // Calls onLogout on each listener; clearAllAccountState schedules this after the
        // state-clearing task.
        for (final AccountListener listener : lifecycleCallbacks.values()) {
            if (listener != null) {
                TaskRunner.execute(new Task() {
                    @Override
                    public void run() throws Throwable {
                        listener.onLogout();
                    }
                });
            }
        }
    }

    /**
     * 登录图书馆账号
     *
     * @param lifecycler 生命周期
     * @param account    账号
     * @param secret     密码
     * @param listener   登录回调
     */
    @MainThread
    public void login(LifecycleOwner lifecycler, String account, String secret, LoginListener listener) {
        // Module code 1 selects the library login.
        doLogin(lifecycler, account, secret, 1, listener);
    }

    /**
     * 登录泛雅账号
     *
     * @param lifecycler    生命周期
     * @param account       账号
     * @param password      密码
     * @param loginListener 登录回调
     */
    @MainThread
    public void loginFanya(LifecycleOwner lifecycler, String account, String password, LoginListener loginListener) {
        // Module code 2 selects the Fanya login.
        doLogin(lifecycler, account, password, 2, loginListener);
    }

    private void doLogin(LifecycleOwner lifecycler, String account, String secret, int code, LoginListener listener) {
        // Returns without calling the listener when the owner is destroyed or another login is
        // running.
        if (lifecycler == null || lifecycler.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || isLoggingIn()) {
            return;
        }
        // Stored before the request starts so the result can reach it; the observer clears the
        // slot only while it still holds this listener, so a newer login's listener survives an
        // older owner's destroy.
        pendingLoginCallback = listener;
        lifecycler.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (pendingLoginCallback == listener) {
                        pendingLoginCallback = null;
                    }
                    lifecycler.getLifecycle().removeObserver(this);
                }
            }
        });
        // loggingIn is checked again under the class lock, so two callers cannot both start a
        // login between the first check and setting the flag.
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            // Resetting the store first keeps state from an earlier attempt out of this one.
            loginStore.reset();
            setLoggingIn(true);
            // Cookies are cleared before the credentials are sent, so the new session does not mix
            // with the old one.
            CookieHelper.clearCookies((ValueCallback) null);
            loginService.loginWithCode(account, secret, code, new PassportCallback(application, loginStore, account));
        }
    }

    /**
     * 请求验证码
     *
     * @param lifecycler 生命周期
     * @param account    账号
     * @param listener   结果回调
     */
    public void waitForLoginResult(LifecycleOwner lifecycler, String account, LoginResultListener listener) {
        if (lifecycler == null || lifecycler.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // One result listener at a time; a newer request replaces it.
        pendingResultListener = listener;
        lifecycler.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (pendingResultListener == listener) {
                        pendingResultListener = null;
                    }
                    lifecycler.getLifecycle().removeObserver(this);
                }
            }
        });
        // The captcha store is reset before each request, and no loggingIn guard applies, so
        // repeated requests each go out.
        sessionStore.reset();
        loginService.requestCaptcha(account, new CaptchaCallback(application, sessionStore));
    }

    /**
     * 使用参数登录
     *
     * @param lifecycler    生命周期
     * @param params        登录参数
     * @param loginListener 登录回调
     */
    public void loginWithParams(LifecycleOwner lifecycler, Map<String, String> params, LoginListener loginListener) {
        if (lifecycler == null || lifecycler.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED || isLoggingIn()) {
            return;
        }
        this.pendingLoginCallback = loginListener;
        // Dropping any pending action means an action stored by requireLogin or
        // openUrlWithCallback will not run after this login.
        this.pendingCompleteListener = null;
        lifecycler.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (pendingLoginCallback == loginListener) {
                        pendingLoginCallback = null;
                    }
                    lifecycler.getLifecycle().removeObserver(this);
                }
            }
        });
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            loginStore.reset();
            setLoggingIn(true);
            CookieHelper.clearCookies((ValueCallback) null);
            loginService.loginFanya(params, new PassportCallback(application, loginStore));
        }
    }

    /**
     * 如果未登录，将会进入登录界面。A phone that holds an account asks the server whether its
     * session still lives, and opens the login screen when it does not.
     */
    @MainThread
    public void ensureLoggedIn() {
        // Clears any pending action, so nothing queued earlier runs after the login this may
        // start.
        pendingCompleteListener = null;
        if (isLoggedIn()) {
            // A locally logged-in account is checked with the server; a successful reply does
            // nothing and an error opens the login screen.
            loginService.fetchUserLogin(new JsonCallback() {
                @Override
                void onResult(JsonObject json) {
                }

                @Override
                void onError(String message) {
                    navigator.startAuthentication();
                }
            });
            return;
        }
        // Not logged in locally: the login screen opens at once.
        if (navigator != null) {
            navigator.startAuthentication();
        }
    }

    /**
     * 登录成功后，执行操作
     *
     * @param lifecycler  生命周期
     * @param loginAction 登录后执行的操作
     */
    @MainThread
    public void requireLogin(LifecycleOwner lifecycler, LoginAction loginAction) {
        if (lifecycler == null || lifecycler.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Logged in: the action runs now and any stale pending action is cleared; otherwise it is
        // stored until onAccountChanged runs it, or dropped when the owner is destroyed.
        if (isLoggedIn()) {
            pendingCompleteListener = null;
            loginAction.run();
        } else {
            pendingCompleteListener = loginAction;
            lifecycler.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        if (pendingCompleteListener == loginAction) {
                            pendingCompleteListener = null;
                        }
                        lifecycler.getLifecycle().removeObserver(this);
                    }
                }
            });
            navigator.startAuthentication();
        }
    }


    /**
     * 尝试自动登录
     */
    public void tryAutoLogin() {
        // There is nothing to resume without a saved account or old cookies found by
        // migrateOldAccounts.
        Account account1 = AccountPrefs.loadAccount(application);
        if (account1 == null && !hasOldAccounts) return;
        // The old-accounts flag is used up here, so only the first call after migration relies on
        // it.
        hasOldAccounts = false;
        // On a legacy version, three or fewer cookies send the user to the login screen instead of
        // an automatic login.
        boolean b = versionProvider != null && isLegacyVersion(versionProvider.getVersionName());
        if (b) {
            if (CookieHelper.getCookieList("https://sso.study.example/").size() <= 3) {
                navigator.startLoginActivity();
                return;
            }
        }
        continueLoginHelper.isComplete();
        if (isLoggingIn()) {
            return;
        }
        // Same lock-and-recheck start as doLogin; the login is marked CONTINUE for LoginCallback.
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            setLoggingIn(true);
            loginService.fetchUserLogin(new LoginCallback(application, continueLoginHelper, LoginMethod.CONTINUE));
        }
    }

    public void openUrl(String url) {
        // Drops any pending action, so opening a URL this way never runs a callback afterwards;
        // openUrlWithCallback is the variant that keeps one.
        pendingCompleteListener = null;
        if (StringUtils.isNotEmpty(url)) {
            navigator.openCertificationUrl(url);
        }
    }

    /**
     * 打开地址，登录成功后执行操作
     *
     * @param url 地址
     */
    public void openUrlWithCallback(String url, LifecycleOwner lifecycler, LoginAction loginAction) {
        if (lifecycler == null || lifecycler.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (StringUtils.isEmpty(url)) return;
        // Stored before the page opens so onAccountChanged can run it once the certification login
        // succeeds.
        pendingCompleteListener = loginAction;
        lifecycler.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (pendingCompleteListener == loginAction) {
                        pendingCompleteListener = null;
                    }
                    lifecycler.getLifecycle().removeObserver(this);
                }
            }
        });
        navigator.openCertificationUrl(url);
    }

    public void loginWithCertificationUrl(String url) {
        continueLoginHelper.isComplete();
        if (isLoggingIn()) {
            return;
        }
        synchronized (AccountManager.class) {
            if (isLoggingIn()) {
                return;
            }
            setLoggingIn(true);
            // Logs in with the ticket URL under the same lock-and-recheck guard, marked
            // URL_CERTIFICATION.
            loginService.loginByTicket(url, new LoginCallback(application, continueLoginHelper, LoginMethod.URL_CERTIFICATION));
        }
    }

    public void addAccountListener(LifecycleOwner lifecycler, AccountReadyListener listener) {
        if (lifecycler == null || listener == null) return;
        if (lifecycler.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            // One listener per owner; a later call for the same owner replaces the listener.
            accountListeners.put(lifecycler, listener);
            lifecycler.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        accountListeners.remove(source);
                        lifecycler.getLifecycle().removeObserver(this);
                    }
                }

            });
        }
    }

    public void notifyAccountListeners() {
        // Every ready listener is scheduled once and the map is then emptied, so a listener fires
        // for one ready event and must register again for the next.
        for (final AccountReadyListener accountListener : accountListeners.values()) {
            if (accountListener != null) {
                TaskRunner.execute(new Task() {
                    @Override
                    public void run() throws Throwable {
                        accountListener.onReady();
                    }
                });
            }
        }
        accountListeners.clear();
    }

    /**
     * 结合{@link AccountApi#loginWithUrl} 一起使用
     *
     * @param passportResult 通行证结果
     */
    protected void onPassportResult(PassportResult passportResult) {
        // Continues a passport login by loading the URL it returned, with a callback that shares
        // loginStore with the login that started it.
        loginService.loginWithUrl(passportResult.getUrl(), new SimpleLoginCallback(application, loginStore));
    }

    /**
     * 保存新账号并通知登录成功
     *
     * @param account 登录成功之后获取的account
     */
    protected void onAccountChanged(Account account) {
        // The previous puid is read before the new account is saved; it is null for a guest, so
        // switching from guest to a real account does not count as a change of account.
        final String oldPuid = isGuest() ? null : getAccount().getPuid();
        // Missing sections are filled with empty objects before saving, so the saved account
        // always carries unit config, account info, Fanya info and control info.
        if (account.getUnitConfigInfo() == null) {
            account.setUnitConfigInfo(new UnitConfigInfo());
        }
        if (account.getAccountInfo() == null) {
            account.setAccountInfo(new AccountInfo());
        }
        if (account.getAccountInfo().getCx_fanya() == null) {
            account.getAccountInfo().setCx_fanya(new CxFanya());
        }
        if (account.getControlinfo() == null) {
            account.setControlinfo(new Controlinfo());
        }
        // Both the JSON and the puid are saved, because isLoggedIn only accepts an account whose
        // puid matches the saved puid.
        AccountPrefs.saveAccountJson(application, new Gson().toJson(account));
        AccountPrefs.savePuid(application, account.getPuid());
        // Reloads the cache so getAccount returns the new account before any listener runs.
        refreshAccount();
        // loggingIn is cleared before listeners run, so a listener may start another login.
        getInstance().setLoggingIn(false);
        // Ready listeners are told once the new account is saved and readable.
        getInstance().notifyAccountListeners();
        notifyStart();
        // Example: an old puid "A" and a new puid "B" send onAccountChanged to every lifecycle
        // listener, while the same puid again sends nothing.
        if (oldPuid != null && !oldPuid.equals(account.getPuid())) {
            for (final AccountListener listener : lifecycleCallbacks.values()) {
                TaskRunner.execute(new Task() {
                    @Override
                    public void run() throws Throwable {
                        listener.onAccountChanged();
                    }
                });
            }
        }
        // The pending action runs on this thread, after the listener tasks are scheduled, and is
        // then cleared with the pending login callback.
        if (pendingCompleteListener != null) {
            pendingCompleteListener.run();
        }
        pendingCompleteListener = null;
        getInstance().clearPendingCallbacks();
    }

    /**
     * 清除所有与账号有关的状态。
     */
    public void clearAllAccountState() {
        // Pending action is dropped first; the three tasks are scheduled in order: before-logout
        // notice, state clearing, logout notice.
        pendingCompleteListener = null;
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                notifyResume();
            }
        });
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                // refreshAccount reads prefs again after they are cleared, so getAccount falls
                // back to the guest when nothing remains saved.
                clearAccount();
                AccountPrefs.clearPrefs(application);
                refreshAccount();
                CookieHelper.clearCookies((ValueCallback) null);
            }
        });
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                notifyStop();
            }
        });
    }

    public void updateAccount(final AccountUpdater updater) {
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                // The updater changes the cached account object and returns whether it changed
                // anything; changes are saved and handlers told only for a non-guest account.
                boolean hasChanged = updater != null && updater.update(getAccount());
                if (hasChanged && !isGuest()) {
                    AccountPrefs.saveAccountJson(application, new Gson().toJson(getAccount()));
                    notifyAccountHandlers();
                }
            }
        });
    }

    /**
     * 添加账号更新监听
     *
     * @param lifecycleOwner 生命周期拥有者
     * @param handler        回调
     */
    @MainThread
    public void addAccountHandler(LifecycleOwner lifecycleOwner, AccountHandler handler) {
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        if (handler == null) {
            return;
        }
        // Same pattern as addLifecycleCallback: one observer per owner, and replacing the handler
        // keeps that observer.
        if (!accountHandlers.containsKey(lifecycleOwner)) {
            lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeAccountHandler(lifecycleOwner);
                        lifecycleOwner.getLifecycle().removeObserver(this);
                    }
                }

            });
        }
        accountHandlers.put(lifecycleOwner, handler);
    }

    @MainThread
    public void removeAccountHandler(LifecycleOwner lifecycle) {
        accountHandlers.remove(lifecycle);
    }

    @MainThread
    private void notifyAccountHandlers() {
        // Each handler's onAccountUpdated runs in its own Task; updateAccount calls this only
        // after it has saved a change.
        for (final AccountHandler handler : accountHandlers.values()) {
            if (handler != null) {
                TaskRunner.execute(new Task() {
                    @Override
                    public void run() throws Throwable {
                        handler.onAccountUpdated();
                    }
                });
            }
        }
    }

    protected AccountUi getNavigator() {
        return this.navigator;
    }

    protected LoginListener getPendingLoginCallback() {
        return pendingLoginCallback;
    }

    /**
     * Clears the login callback and pending action but leaves the captcha result listener in
     * place.
     */
    protected void clearPendingCallbacks() {
        this.pendingLoginCallback = null;
        this.pendingCompleteListener = null;
    }

    public LoginResultListener getPendingListener() {
        return pendingResultListener;
    }

    public LoginStateListener getLoginStateListener() {
        return loginStateListener;
    }

    public void bindLoginStateListener(LifecycleOwner lifecycleOwner, LoginStateListener listener) {
        // Single slot: a new binding replaces the listener, and the observer clears it on destroy
        // only while it is still this one.
        if (lifecycleOwner != null && lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            this.loginStateListener = listener;
            lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY && loginStateListener == listener) {
                        loginStateListener = null;
                        lifecycleOwner.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Only stored here; handleForcedLogout resets it to false.
     */
    public void setForceLoginFlag(boolean forceLoginFlag) {
        this.forceLoginFlag = forceLoginFlag;
    }

    public boolean isForceLoginFlag() {
        return forceLoginFlag;
    }

    /**
     * The account was logged out elsewhere: clears it and the flag, and opens the login screen.
     */
    @MainThread
    public void handleForcedLogout() {
        // After clearAccount the saved puid is gone and loggedIn is false, so isLoggedIn returns
        // false and ensureLoggedIn opens the login screen.
        forceLoginFlag = false;
        clearAccount();
        ensureLoggedIn();
    }

    /**
     * Inverse of getTypeCode; any code other than 1 or 2 gives "".
     */
    public String getLoginTypeName(int typeCode) {
        if (typeCode == 1) return "cx_opac";
        else if (typeCode == 2) return "cx_fanya";
        return "";
    }

    /**
     * Passed to LoginCallback to mark which entry point began the login: CONTINUE from
     * tryAutoLogin and URL_CERTIFICATION from loginWithCertificationUrl.
     */
    enum LoginMethod {
        INPUT, CONTINUE, URL_CERTIFICATION
    }

}
