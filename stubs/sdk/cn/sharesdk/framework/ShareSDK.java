// Stand-in for ShareSDK's entry point (ShareSDK is not served by any registry): keeps the app
// context and hands out the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context appContext) {
        context = appContext;
    }

    public static void logDemoEvent(int event, Platform platform) {
    }

    public static Platform getPlatform(String name) {
        if (context == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        switch (name) {
            case SinaWeibo.NAME: return new SinaWeibo();
            case Wechat.NAME: return new Wechat();
            case WechatMoments.NAME: return new WechatMoments();
            case QQ.NAME: return new QQ();
            case QZone.NAME: return new QZone();
            case ShortMessage.NAME: return new ShortMessage();
            default: return null;
        }
    }
}
