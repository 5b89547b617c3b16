/*
 * Runs account operations (bootstrap lookup, registration URLs, username checks, captcha download,
 * sign-up, login and password reset) on a small pool of background threads, while each public
 * method blocks its caller until woken or interrupted. Each public method builds a key object
 * (AuthTask or a subclass), attaches a Runnable as its callback and hands it to enqueue. Enqueue
 * pairs the key with a fresh ResultHolder in results and starts a TaskRunnerThread when fewer than
 * three are tracked. Worker threads pull keys through dequeue, and tasks such as BootstrapInfoTask
 * write their result into the holder looked up by the same key. AuthService touches the queue,
 * results and workers only while holding the requestQueue lock, and every method that calls
 * getBootstrapUrl returns a failed result, queueing nothing, until setBootstrapProfile supplies a
 * profile with a service host.
 */
package com.evernote.client.auth;

import a.b.b_2;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.conn.ClientFactory;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.session.UnsupportedVersionException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthService {

    /**
     * Static so the task classes in this package can log through AuthService.LOG.
     */
    static final b_2 LOG = a.b.c.a(AuthService.class);

    private static AuthService instance;

    /**
     * Lazily creates the single instance under the class lock. The Context is used only on the
     * first call, and later callers get the same instance whatever context they pass.
     */
    public static synchronized AuthService getInstance(Context ctx) {
        if (null == instance) {
            instance = new AuthService(ctx);
        }
        return instance;
    }

    Context appContext;
    /**
     * Factory from SessionManager. The tasks pass its connection config to AuthRequests, and
     * BootstrapInfoTask builds its BootstrapManager from it.
     */
    ClientFactory account;
    /**
     * Written by BootstrapInfoTask on a worker thread from a successful bootstrap response.
     */
    String serverUrl;
    int retryCount;
    /**
     * Set by setBootstrapProfile. getBootstrapUrl derives the service URL from it, and
     * submitLoginRequest refuses to queue without it.
     */
    com.evernote.edam.userstore.BootstrapProfile bootstrapProfile;
    /**
     * FIFO of pending keys. Its monitor is also the lock for results and workers.
     */
    private Queue requestQueue = new LinkedList();
    /**
     * Maps each key to its ResultHolder. Entries stay after a task finishes, except queued
     * username checks removed by removeUsernameRequests. An equal later key therefore gets the
     * stored holder and, if its result is already set, returns at once.
     */
    HashMap results = new HashMap();

    // worker threads
    private Set workers = new HashSet();

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * a shorter-lived context.
     */
    private AuthService(Context ctx) {
        this.appContext = ctx.getApplicationContext();
        this.account = SessionManager.getInstance().getFactory();
    }

    /**
     * Queues a bootstrap lookup (type 1) and blocks for its holder. BootstrapInfoTask performs the
     * lookup and also records serverUrl.
     */
    public final BootstrapLoginResult getBootstrapInfo2() {
        LOG.a("getBootstrapInfo()");
        AuthTask request = new AuthTask(1);
        ResultHolder holder = submitRequest(request);
        synchronized (holder) {
            try {
                // Checking under the holder lock before waiting covers a task that has already
                // stored its result, as well as a cached holder from an earlier equal request.
                if (holder.result != null) return (BootstrapLoginResult) holder.result;
                // Waits once. An interrupt is only logged, and control falls through to the return
                // below.
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("getBootstrapInfo() interrupted!");
            }
        }
        // If no result was stored when the wait ended, an empty BootstrapLoginResult is returned
        // rather than null.
        return (holder.result != null ? (BootstrapLoginResult) holder.result : new BootstrapLoginResult());
    }

    /**
     * Under the queue lock, returns the existing holder when an equal key is already mapped, so
     * concurrent bootstrap calls share one lookup. Otherwise it attaches BootstrapInfoTask and
     * queues the key.
     */
    private ResultHolder submitRequest(AuthTask request) {
        synchronized (requestQueue) {
            if (results.containsKey(request)) {
                return (ResultHolder) results.get(request);
            } else {
                LOG.a("getBootstrapInfoInternal() - adding to queue");
                request.callback = new BootstrapInfoTask(this, request);
                return enqueue(request);
            }
        }
    }

    /**
     * Must be called before any method that needs a service URL; until then those methods return a
     * failed result.
     */
    public final void setBootstrapProfile(com.evernote.edam.userstore.BootstrapProfile profile) {
        this.bootstrapProfile = profile;
    }

    public final com.evernote.edam.userstore.BootstrapProfile getBootstrapProfile() {
        return this.bootstrapProfile;
    }

    private String getBootstrapUrl() {
        String url = null;
        if ((this.bootstrapProfile == null) || (this.bootstrapProfile.getSettings() == null)) return url;
        String path = this.bootstrapProfile.getSettings().getServiceHost();
        if ((path != null) && (!path.startsWith("https://"))) {
            path = "https://" + path;
        }
        return path;
    }

    /**
     * Fetches the registration endpoints for a locale. It returns success=false without queueing
     * when no URL can be derived from the bootstrap profile.
     */
    public final ClientConfigResult getRegistrationUrls(String locale) {
        String url = getBootstrapUrl();
        this.LOG.a("getRegistrationUrls() " + url);

        if (url == null) {
            this.LOG.d("Bootstrap Profile was not set");
            ClientConfigResult result2 = new ClientConfigResult();
            result2.success = false;
            return result2;
        }

        // The key carries type 2 and the URL but not the locale. Whether calls that differ only in
        // locale share a holder is decided by AuthTask's equality.
        AuthTask request = new AuthTask(2, url);
        ResultHolder holder = submitUrlRequest(request, url, locale);

        // block on results
        synchronized (holder) {
            try {
                if (holder.result != null) return (ClientConfigResult) holder.result;
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("getRegistrationUrls() interrupted!");
            }
        }
        return (holder.result != null ? (ClientConfigResult) holder.result : new ClientConfigResult());
    }

    /**
     * Attaches RegistrationUrlsTask, which receives both the URL and the locale, when no equal key
     * is already mapped.
     */
    private ResultHolder submitUrlRequest(AuthTask request, String url, String locale) {
        synchronized (requestQueue) {
            if (results.containsKey(request)) {
                return (ResultHolder) results.get(request);
            } else {
                request.callback = new RegistrationUrlsTask(this, url, locale, request);
                return enqueue(request);
            }
        }
    }

    /**
     * Checks whether a username is free. Before queueing, it abandons any still-queued username
     * checks, whose waiting callers wake with success=false, so only the newest check stays
     * pending.
     */
    public final UsernameCheckResult checkUsername2(String username) {
        String url = getBootstrapUrl();
        LOG.a("checkUsername() url=" + url + " username=" + username);

        if (url == null) {
            LOG.d("Bootstrap Profile was not set");
            UsernameCheckResult result2 = new UsernameCheckResult();
            result2.success = false;
            return result2;
        }

        // remove other username requests, if any
        removeUsernameRequests();
        EmailKey request = new EmailKey(url, username);
        ResultHolder holder = submitUsernameRequest(request, url, username);

        // block on results
        synchronized (holder) {
            try {
                if (holder.result != null) return (UsernameCheckResult) holder.result;
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("checkUsername() interrupted!");
            }
        }
        return (holder.result != null ? (UsernameCheckResult) holder.result : new UsernameCheckResult());
    }

    /**
     * Drops every queued EmailKey together with its holder, so a later equal request gets a fresh
     * holder and task. A dropped holder is given a failed result and its waiters are woken. Tasks
     * a worker has already taken are no longer in the queue and keep running.
     */
    private void removeUsernameRequests() {
        synchronized (requestQueue) {
            Iterator itr = requestQueue.iterator();
            while (itr.hasNext()) {
                AuthTask task = (AuthTask) itr.next();
                if (task instanceof EmailKey) {
                    EmailKey key = (EmailKey) task;
                    AuthService.LOG.a("removing username request of: " + ((EmailKey) task).value);
                    ResultHolder dropped = (ResultHolder) results.remove(key);
                    itr.remove();
                    if (dropped != null) {
                        synchronized (dropped) {
                            // A result a worker may already have stored is kept; only an empty
                            // holder gets the failed result.
                            if (dropped.result == null) {
                                UsernameCheckResult failed = new UsernameCheckResult();
                                failed.success = false;
                                dropped.result = failed;
                            }
                            dropped.notifyAll();
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches CheckUsernameTask, which reports a status code for the username, unless an equal
     * key is already mapped.
     */
    private ResultHolder submitUsernameRequest(EmailKey request, String url, String username) {
        synchronized (requestQueue) {
            if (results.containsKey(request)) {
                return (ResultHolder) results.get(request);
            } else {
                request.callback = new CheckUsernameTask(this, username, url, request);
                return enqueue(request);
            }
        }
    }

    /**
     * Downloads the captcha image at captchaUrl. Like checkUsername2, it first drops any queued
     * username checks.
     */
    public final CaptchaResult getCaptcha(String captchaUrl) {
        String url = getBootstrapUrl();
        LOG.a("getCaptcha() url=" + url);

        if (url == null) {
            LOG.d("Bootstrap Profile was not set");
            CaptchaResult result2 = new CaptchaResult();
            result2.success = false;
            return result2;
        }

        // remove other username requests, if any
        removeUsernameRequests();
        // Keyed by the service URL and the captcha URL; CaptchaTask hands both of the key's fields
        // to the download call.
        UsernameKey key = new UsernameKey(url, captchaUrl);
        ResultHolder holder = submitCaptchaRequest(key);

        // block on results
        synchronized (holder) {
            try {
                if (holder.result != null) return (CaptchaResult) holder.result;
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("checkUsername() interrupted!");
            }
        }
        return (holder.result != null ? (CaptchaResult) holder.result : new CaptchaResult());
    }

    private ResultHolder submitCaptchaRequest(UsernameKey key) {
        synchronized (requestQueue) {
            if (results.containsKey(key)) {
                return (ResultHolder) results.get(key);
            } else {
                key.callback = new CaptchaTask(this, key);
                return enqueue(key);
            }
        }
    }

    /**
     * Same as register2 with a null language.
     */
    public final ErrorResult register3(String email, String username, String password, String captcha, String registerUrl, String code) {
        return register2(email, username, password, captcha, registerUrl, code, null);
    }

    /**
     * Submits a sign-up and blocks for its ErrorResult. The credentials, captcha answer, email and
     * language go into the SignUpKey, while registerUrl and code are passed only to RegisterTask's
     * constructor.
     */
    public final ErrorResult register2(String email, String username, String password, String captcha, String registerUrl, String code, String language) {
        String url = getBootstrapUrl();
        LOG.a("register() " + url);

        if (url == null) {
            LOG.d("Bootstrap Profile was not set");
            ErrorResult result2 = new ErrorResult();
            result2.success = false;
            return result2;
        }

        SignUpKey request = new SignUpKey(url, username, password, captcha, email, language);
        ResultHolder holder = submitRegisterRequest(request, url, registerUrl, code);

        // block on results
        synchronized (holder) {
            try {
                if (holder.result != null) return (ErrorResult) holder.result;
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("register() interrupted!");
            }
        }
        return (holder.result != null ? (ErrorResult) holder.result : new ErrorResult());
    }

    /**
     * Queues RegisterTask with the service URL and the two submission strings, unless an equal key
     * is already mapped.
     */
    private ResultHolder submitRegisterRequest(SignUpKey request, String serverUrl, String registerUrl, String clientVersion) {
        synchronized (requestQueue) {
            if (results.containsKey(request)) {
                return (ResultHolder) results.get(request);
            } else {
                request.callback = new RegisterTask(this, serverUrl, request, registerUrl, clientVersion);
                return enqueue(request);
            }
        }
    }

    /**
     * Converts a server errors array of objects with field-name and code into numeric codes from
     * mapRegisterErrorCode, one per entry in order. For example, a username entry with
     * validation.minlength.valueTooShort gives [8]. Any failure is logged: a null array returns
     * null, and a malformed entry leaves it and all later entries at 0.
     */
    static int[] parseRegisterErrors(JSONArray errors) {
        int[] list = null;
        try {
            int length = errors.length();
            list = new int[length];
            for (int i = 0; i < length; i++) {
                JSONObject error = (JSONObject) errors.get(i);
                String field = error.getString("field-name");
                String message = error.getString("code");
                list[i] = mapRegisterErrorCode(message, field);
            }
        } catch (Exception e) {
            LOG.c("Error while converting register errors to message", e);
        }
        return list;
    }

    /**
     * Maps a server code plus field name to a numeric error. The four validation codes choose by
     * field: email gives 1-4, username 7-10 and password 12-15, so valueTooShort on username gives
     * 8, and any other field falls through to 18. The remaining codes ignore the field, and an
     * unknown code gives 18.
     */
    private static int mapRegisterErrorCode(String code, String field) {

        if ("validation.required.valueNotPresent".equals(code)) {
            if ("email".equals(field)) return 1;
            if ("username".equals(field)) return 7;
            if ("password".equals(field)) return 12;
        } else if ("validation.minlength.valueTooShort".equals(code)) {
            if ("email".equals(field)) return 2;
            if ("username".equals(field)) return 8;
            if ("password".equals(field)) return 13;
        } else if ("validation.maxlength.valueTooLong".equals(code)) {
            if ("email".equals(field)) return 3;
            if ("username".equals(field)) return 9;
            if ("password".equals(field)) return 14;
        } else if ("validation.mask.valueDoesNotMatch".equals(code) || "validation.expression.valueFailedExpression".equals(code)) {
            if ("email".equals(field)) return 4;
            if ("username".equals(field)) return 10;
            if ("password".equals(field)) return 15;
        } else if ("password.valueDoesNotMatch".equals(code)) return 15;
        else if ("registrationAction.captia".equals(code)) return 17;
        else if ("registration.email.deactivated".equals(code)) return 6;
        else if ("registrationAction.email.conflict".equals(code)) return 5;
        else if ("registrationAction.username.conflictNoSuggestions".equals(code)
                || "registrationAction.username.conflict".equals(code)) return 11;
        else if ("registrationAction.purchaseCode.invalid".equals(code)) return 16;

        return 18;
    }

    /**
     * Logs in against the bootstrap service URL. It returns success=false without queueing when no
     * URL can be built.
     */
    public final LoginResult login2(String username, String password) {
        String url = getBootstrapUrl();
        LOG.a("login() " + url);

        if (url == null) {
            LOG.d("Bootstrap Profile was not set");
            LoginResult result2 = new LoginResult();
            result2.success = false;
            return result2;
        }

        // AccountKey takes the URL first, then the password, then the username.
        AccountKey request = new AccountKey(url, password, username);
        ResultHolder holder = submitLoginRequest(request);

        // block on results
        synchronized (holder) {
            try {
                if (holder.result != null) return (LoginResult) holder.result;
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("login() interrupted!");
            }
        }
        return (holder.result != null ? (LoginResult) holder.result : new LoginResult());
    }

    /**
     * If an equal AccountKey is already mapped, that holder is returned whichever runnable was
     * attached to it, including one queued by loginNewPassword.
     */
    private ResultHolder submitLoginRequest(AccountKey request) {
        synchronized (requestQueue) {
            // Checked under the queue lock; this path throws rather than returning a failed
            // result.
            if (this.bootstrapProfile == null) {
                throw new IllegalStateException("No current bootstrap profile has been set, please set profile before login");
            }
            if (results.containsKey(request)) {
                return (ResultHolder) results.get(request);
            } else {
                request.callback = new LoginRunnable(this, request);
                return enqueue(request);
            }
        }
    }

    /**
     * Logs in again with a new password against the host stored in loginInfo, so it needs no
     * bootstrap profile.
     */
    public final LoginResult loginNewPassword(LoginInfo loginInfo, String password) {
        AccountKey request = new AccountKey(loginInfo.getServiceHost(), password, loginInfo.getUsername());
        ResultHolder holder = submitNewPasswordRequest(request);

        // block on results
        synchronized (holder) {
            try {
                if (holder.result != null) return (LoginResult) holder.result;
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("loginNewPassword() interrupted!");
            }
        }
        return (holder.result != null ? (LoginResult) holder.result : new LoginResult());
    }

    private ResultHolder submitNewPasswordRequest(AccountKey request) {
        synchronized (requestQueue) {
            if (results.containsKey(request)) {
                return (ResultHolder) results.get(request);
            } else {
                request.callback = new RefreshLoginRunnable(this, request);
                return enqueue(request);
            }
        }
    }

    /**
     * Opens a session through SessionManager and reports the outcome without throwing. On success
     * it sets the session and success=true. EDAMUserException sets errorCode but no message, and
     * UnsupportedVersionException is only logged, so success is not written on those two paths.
     * Every other failure sets success=false and error to the exception's text.
     * TTransportException is caught before its superclass TException, as Java requires.
     */
    static LoginResult performLogin(String url, int port, String username, String password) {
        String errorMsg = null;
        LoginResult result = new LoginResult();

        try {
            LoginInfo info = new LoginInfo(true, username, password, url, null, null, port);
            EvernoteSession session = SessionManager.getInstance().getSession(info);
            result.success = true;
            result.session = session;
        } catch (UnsupportedVersionException e) {
            LOG.c("version unsupported", e);
        } catch (com.evernote.edam.error.EDAMUserException e) {
            LOG.c(e.toString(), e);
            result.errorCode = mapLoginErrorCode(e);
        } catch (com.evernote.edam.error.EDAMSystemException e) {
            errorMsg = errorMessage(e);
        } catch (org.apache.thrift.transport.TTransportException e) {
            errorMsg = errorMessage(e);
        } catch (org.apache.thrift.TException e) {
            LOG.c(e.toString(), e);
            errorMsg = errorMessage(e);
        } catch (Exception e) {
            LOG.c(e.toString(), e);
            errorMsg = errorMessage(e);
        } catch (Throwable t) {
            LOG.c(t.toString(), t);
            errorMsg = errorMessage(t);
        }
        if (errorMsg != null) {
            result.success = false;
            result.error = errorMsg;
        }
        return result;
    }

    /**
     * Turns an EDAM user exception into a login error code from its error code and parameter.
     */
    private static int mapLoginErrorCode(com.evernote.edam.error.EDAMUserException ex) {
        String param = ex.getParameter();
        com.evernote.edam.error.EDAMErrorCode errCode = ex.getErrorCode();
        LOG.d("getUserExceptionErrorCode code=" + errCode + " param=" + param);

        // Cases fall through. INVALID_AUTH with parameter User.active reaches the
        // PERMISSION_DENIED checks and gives 3, while INVALID_AUTH with password returns 2 before
        // reaching the AUTH_EXPIRED check that would give 7. Anything unmatched ends at 6.
        switch (errCode) {
            case INVALID_AUTH:
                if ("username".equals(param)) return 1;
                if ("password".equals(param)) return 2;
                // fall through
            case PERMISSION_DENIED:
                if ("User.active".equals(param)) return 3;
                if ("User.tooManyFailuresTryAgainLater".equals(param)) return 4;
                if ("authenticationToken".equalsIgnoreCase(param)) return 2;
                // fall through
            case AUTH_EXPIRED:
                if ("password".equals(param)) return 7;
                // fall through
            default:
                return 6;
        }
    }

    /**
     * Logs the throwable and returns its message, or its toString() when the message is null or
     * empty.
     */
    private static String errorMessage(Throwable e) {
        LOG.c(e.toString(), e);
        String errorMsg = e.getMessage();
        if (TextUtils.isEmpty(errorMsg)) errorMsg = e.toString();
        return errorMsg;
    }

    /**
     * Requests a password reset for a username or email. It also drops queued username checks
     * before queueing.
     */
    public final PasswordResetResult resetPassword2(String username, String email) {
        String url = getBootstrapUrl();
        LOG.a("resetPassword() url=" + url + " username=" + username + " email=" + email);

        if (url == null) {
            LOG.d("Bootstrap Profile was not set");
            PasswordResetResult result2 = new PasswordResetResult();
            result2.success = false;
            return result2;
        }

        // remove other username requests, if any
        removeUsernameRequests();
        // The key holds only type 6, while username and email travel in PasswordResetRunnable.
        // Reuse of a pending reset holder is therefore decided by AuthTask's equality on a key
        // without them.
        AuthTask request = new AuthTask(6);
        ResultHolder holder = submitResetPasswordRequest(request, url, username, email);

        // block on results
        synchronized (holder) {
            try {
                if (holder.result != null) return (PasswordResetResult) holder.result;
                holder.wait();
            } catch (InterruptedException e) {
                LOG.c("checkUsername() interrupted!");
            }
        }
        return (PasswordResetResult) holder.result;
    }

    private ResultHolder submitResetPasswordRequest(AuthTask request, String serverUrl, String username, String email) {
        synchronized (requestQueue) {
            if (results.containsKey(request)) {
                return (ResultHolder) results.get(request);
            } else {
                request.callback = new PasswordResetRunnable(this, serverUrl, username, email, request);
                return enqueue(request);
            }
        }
    }

    /**
     * Maps each reset error code to 1-6 in the order listed and any other code to 8. As in
     * parseRegisterErrors, a null array gives null and a bad entry leaves it and all later entries
     * at 0.
     */
    static int[] parseResetPasswordErrors(JSONArray errors) {

        int[] list = null;
        try {
            int length = errors.length();
            list = new int[length];
            for (int i = 0; i < length; i++) {
                JSONObject error = (JSONObject) errors.get(i);
                String code = error.getString("code");
                if ("forgotPasswordAction.identifier".equals(code)) {
                    list[i] = 1;
                } else if ("forgotPasswordAction.tooManyTrys".equals(code)) {
                    list[i] = 2;
                } else if ("forgotPasswordAction.identifier.email".equals(code)) {
                    list[i] = 3;
                } else if ("forgotPasswordAction.identifier.username".equals(code)) {
                    list[i] = 4;
                } else if ("forgotPasswordAction.deactive.email".equals(code)) {
                    list[i] = 5;
                } else if ("forgotPasswordAction.deactive.username".equals(code)) {
                    list[i] = 6;
                } else {
                    list[i] = 8;
                }
            }
        } catch (Exception e) {
            LOG.c("Error while converting reset password errors to error codes", e);
        }
        return list;
    }

    ///////////////////////////////////////////
    // WORKER THREAD
    ///////////////////////////////////////////

    private ResultHolder enqueue(AuthTask request) {
        synchronized (requestQueue) {
            ResultHolder holder = new ResultHolder();
            results.put(request, holder);
            requestQueue.offer(request);
            // if under 3 threads, spawn a new thread, up to 3 threads
            if (workers.size() < 3) {
                TaskRunnerThread thread = new TaskRunnerThread(this);
                workers.add(thread);
                thread.start();
            }
            return holder;
        }
    }

    // called on worker thread
    AuthTask dequeue(TaskRunnerThread t) {
        synchronized (requestQueue) {
            AuthTask task = (AuthTask) requestQueue.poll();
            if (task == null) {
                workers.remove(t);
            }
            return task;
        }
    }
}
