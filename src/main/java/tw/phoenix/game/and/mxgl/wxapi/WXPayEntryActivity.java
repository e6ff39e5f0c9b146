package tw.phoenix.game.and.mxgl.wxapi;

/**
 * WeChat's payment answers arrive here; like sign-in answers, they are handed to WechatHelper.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
