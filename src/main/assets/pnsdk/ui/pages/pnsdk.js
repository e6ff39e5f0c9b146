/*
 * Shared by the SDK pages: the bridge to the Java side (JsApi, exposed as window.PnSDKNative),
 * the SDK server helper and the texts.
 * PnSDK.call(method, fields) sends {method, promiseId, ...fields} and returns a Promise that
 * JsApi settles through PnSDK.resolvePromise({promiseId, result, error}); PnSDK.send is for
 * methods that answer nothing.
 */
var PnSDK = (function () {
    var pending = {};
    var nextId = 0;

    function message(method, fields, promiseId) {
        var msg = {method: method};
        if (promiseId) {
            msg.promiseId = promiseId;
        }
        for (var k in fields) {
            msg[k] = fields[k];
        }
        window.PnSDKNative.Method(JSON.stringify(msg));
    }

    function send(method, fields) {
        message(method, fields || {});
    }

    function call(method, fields) {
        return new Promise(function (resolve, reject) {
            var id = method + '-' + (++nextId);
            pending[id] = {resolve: resolve, reject: reject};
            message(method, fields || {}, id);
        });
    }

    /** A non-empty error rejects; otherwise the result (absent when JsApi had none) resolves. */
    function resolvePromise(answer) {
        var p = pending[answer.promiseId];
        if (!p) {
            return;
        }
        delete pending[answer.promiseId];
        if (answer.error) {
            p.reject(new Error(answer.error));
        } else {
            p.resolve(answer.result);
        }
    }

    /** JsApi hands a stored JSON text back already parsed; anything else comes as a string. */
    function parse(value) {
        return typeof value === 'string' ? JSON.parse(value) : value;
    }

    function get(key, persistence) {
        return call('get', {key: key, persistence: persistence});
    }

    function save(key, value, persistence) {
        send('save', {key: key, value: value, persistence: persistence});
    }

    function config() {
        return get('config', true).then(parse);
    }

    /** POSTs body as JSON to the SDK server named by config.json's "server"; code 0 is success. */
    function server(path, body) {
        return config().then(function (cfg) {
            return fetch(cfg.server + path, {
                method: 'POST',
                headers: {'Content-Type': 'application/json'},
                body: JSON.stringify(body)
            });
        }).then(function (response) {
            return response.json();
        }).then(function (answer) {
            if (answer.code !== 0) {
                throw new Error(answer.msg || 'server error');
            }
            return answer;
        });
    }

    /** The payload of the saved account JWT, or null when signed out. */
    function account() {
        return get('jwt', true).then(function (jwt) {
            if (!jwt) {
                return null;
            }
            var part = jwt.split('.')[1].replace(/-/g, '+').replace(/_/g, '/');
            var bytes = Uint8Array.from(atob(part), function (c) { return c.charCodeAt(0); });
            return {jwt: jwt, payload: JSON.parse(new TextDecoder().decode(bytes))};
        });
    }

    /** Asks the server for the account of provider/openid and signs in with it (main, requestlogin). */
    function signIn(provider, openid, extra) {
        return call('params').then(function (params) {
            return server('/account', {
                provider: provider,
                openid: openid || '',
                guid: params.guid,
                appid: params.appid,
                extra: extra || ''
            });
        }).then(function (answer) {
            save('jwt', answer.jwt, true);
            save('privateSigned', 'true', false);
            save('privateAntiAStatus', answer.aastatus, false);
            send('notify', {notice: 'PnSDKPassportNotification'});
            send('close');
        });
    }

    /** Fills every element with a data-t attribute with the text for the current language. */
    function localize() {
        return call('params').then(function (params) {
            var table = texts[params.l] || texts.en;
            var nodes = document.querySelectorAll('[data-t]');
            for (var i = 0; i < nodes.length; i++) {
                var key = nodes[i].getAttribute('data-t');
                nodes[i].textContent = table[key] || key;
            }
            return table;
        });
    }

    /*
     * Texts by language id. The Java side reads them (after init.html hands them over) with
     * MessageFormat, so {0} is a placeholder and single quotes are avoided.
     */
    var texts = {
        cn: {
            PERMISSIONS_TITLE: '权限申请',
            PERMISSIONS_TO_REQUEST: '去授权',
            PERMISSIONS_ALERT: '游戏需要以下权限才能正常运行：{0}',
            PERMISSIONS_RETRY_REQUEST: '重新申请',
            PERMISSIONS_REFUSE_REQUEST: '您拒绝了以下权限：{0}，游戏可能无法正常运行，请重新授权。',
            PERMISSIONS_TO_SETTING: '去设置',
            PERMISSIONS_REFUSE_ALERT: '以下权限已被禁止：{0}，请在系统设置中开启。',
            MSG_PAY_EXCEPTION: '支付发生异常（错误码：{0}）',
            ERROR_NOT_LOGIN: '请先登录账号',
            BYE: '已退出登录',
            ALERT_INSTALL_FB: '请先安装 Facebook',
            ALERT_INSTALL_INSTAGRAM: '请先安装 Instagram',
            ALERT_INSTALL_WECHAT: '请先安装微信',
            ERROR_INFO: '发生错误（{0}），请重新启动游戏',
            ERROR_INFO_RETRY: '发生错误（{0}），请稍后重试',
            ERROR_LOGIN: '登录失败，请重试',
            ERROR_NETWORK: '网络异常，请稍后重试',
            REPORT_SENT: '反馈已提交，谢谢',
            LOGIN_TITLE: '登录',
            LOGIN_GUEST: '游客登录',
            LOGIN_FACEBOOK: 'Facebook 登录',
            LOGIN_GOOGLE: 'Google 登录',
            LOGIN_WECHAT: '微信登录',
            LOGIN_TAPTAP: 'TapTap 登录',
            LOGIN_ATAUTH: '本机号码一键登录',
            SIGNING_IN: '正在登录…',
            PAYING: '正在处理支付…',
            USER_CENTER: '用户中心',
            UID: '用户ID',
            NICKNAME: '角色',
            SIGN_OUT: '退出登录',
            BUG_REPORT: '问题反馈',
            SEND: '提交',
            CLOSE: '关闭',
            REVIEW_TITLE: '喜欢这个游戏吗？给我们评个分吧',
            REVIEW_RATE: '去评分',
            REVIEW_LATER: '以后再说'
        },
        en: {
            PERMISSIONS_TITLE: 'Permissions',
            PERMISSIONS_TO_REQUEST: 'Allow',
            PERMISSIONS_ALERT: 'The game needs these permissions to run: {0}',
            PERMISSIONS_RETRY_REQUEST: 'Ask again',
            PERMISSIONS_REFUSE_REQUEST: 'These permissions were refused: {0}. The game may not run properly, please allow them.',
            PERMISSIONS_TO_SETTING: 'Settings',
            PERMISSIONS_REFUSE_ALERT: 'These permissions are turned off: {0}. Please turn them on in the system settings.',
            MSG_PAY_EXCEPTION: 'Payment error (code {0})',
            ERROR_NOT_LOGIN: 'Please sign in first',
            BYE: 'Signed out',
            ALERT_INSTALL_FB: 'Please install Facebook first',
            ALERT_INSTALL_INSTAGRAM: 'Please install Instagram first',
            ALERT_INSTALL_WECHAT: 'Please install WeChat first',
            ERROR_INFO: 'An error occurred ({0}), please restart the game',
            ERROR_INFO_RETRY: 'An error occurred ({0}), please try again later',
            ERROR_LOGIN: 'Sign-in failed, please try again',
            ERROR_NETWORK: 'Network error, please try again later',
            REPORT_SENT: 'Report sent, thank you',
            LOGIN_TITLE: 'Sign in',
            LOGIN_GUEST: 'Play as guest',
            LOGIN_FACEBOOK: 'Sign in with Facebook',
            LOGIN_GOOGLE: 'Sign in with Google',
            LOGIN_WECHAT: 'Sign in with WeChat',
            LOGIN_TAPTAP: 'Sign in with TapTap',
            LOGIN_ATAUTH: 'Sign in with this phone number',
            SIGNING_IN: 'Signing in…',
            PAYING: 'Processing payment…',
            USER_CENTER: 'Account',
            UID: 'User ID',
            NICKNAME: 'Character',
            SIGN_OUT: 'Sign out',
            BUG_REPORT: 'Report a problem',
            SEND: 'Send',
            CLOSE: 'Close',
            REVIEW_TITLE: 'Enjoying the game? Please rate it',
            REVIEW_RATE: 'Rate now',
            REVIEW_LATER: 'Later'
        }
    };

    return {
        call: call,
        send: send,
        resolvePromise: resolvePromise,
        parse: parse,
        get: get,
        save: save,
        config: config,
        server: server,
        account: account,
        signIn: signIn,
        localize: localize,
        texts: texts
    };
})();
