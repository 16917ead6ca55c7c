/*
 * Shows a bottom popup of share targets; when one is tapped, it builds a OnekeyShare request for
 * that single platform from the current ShareText and opens it. The constructor initializes
 * ShareSDK. setShareText must be called before any target is tapped, since showShare reads its
 * fields directly, and any PlatformActionListener set beforehand is passed on as the share
 * callback. Each showShareWindows call creates a new popup and stores it in popupWindow, which
 * showShare dismisses after launching the share. The activity window is dimmed while the popup is
 * up and restored on dismiss.
 */
package com.zalmevex.shareui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 这里是分享的界面
 */

public class ShareUI {

    Activity activity;
    /**
     * Replaced on every showShareWindows call; showShare and the cancel button dismiss whichever
     * popup was created last.
     */
    PopupWindow popupWindow;

    ShareText shareText;
    PlatformActionListener platformActionListener;

    public ShareUI(Activity mActivity) {
        activity = mActivity;
        ShareSDK.initSDK(mActivity.getApplicationContext());
        ShareSDK.logDemoEvent(1, null);
    }


    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void setShareText(ShareText shareText) {
        this.shareText = shareText;
    }

    public void showShareWindows(View v) {

        // Inflated with no parent, so the popup's size comes from the PopupWindow constructor:
        // full width, and as tall as its content.
        View mView = View.inflate(activity.getApplicationContext(), R.layout.dialog_share_layout, null);
        popupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        TextView cannel = (TextView) mView.findViewById(R.id.pop_cannel);
        LinearLayout sinaLayout = (LinearLayout) mView.findViewById(R.id.sina);
        LinearLayout wechatLayout = (LinearLayout) mView.findViewById(R.id.wechat);
        LinearLayout wechatmomentsLayout = (LinearLayout) mView.findViewById(R.id.wechatmoments);
        LinearLayout qqLayout = (LinearLayout) mView.findViewById(R.id.qq);
        LinearLayout qzoneLayout = (LinearLayout) mView.findViewById(R.id.qzone);
        LinearLayout shortmessageLayout = (LinearLayout) mView.findViewById(R.id.shortmessage);


        // A background drawable, even a transparent one, together with setFocusable lets outside
        // taps and the back key dismiss the popup.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        // Dims the whole activity window to half opacity while the popup shows; the dismiss
        // listener resets alpha to 1, so every way of closing the popup undoes the dimming.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1;
                activity.getWindow().setAttributes(lp);
            }
        });


        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //新浪
        sinaLayout.setOnClickListener(new View.OnClickListener() {
            // Each target button passes its platform's NAME constant and true, so showShare opens
            // the editable share page rather than sharing silently.
            @Override
            public void onClick(View v) {
                //新浪
                showShare(activity.getApplicationContext(), SinaWeibo.NAME, true);
            }
        });

        //微信
        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信好友
                showShare(activity.getApplicationContext(), Wechat.NAME, true);
            }
        });

        //朋友圈
        wechatmomentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //朋友圈
                showShare(activity.getApplicationContext(), WechatMoments.NAME, true);
            }
        });

        //QQ
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //QQ好友
                showShare(activity.getApplicationContext(), QQ.NAME, true);
            }
        });


        //QQ空间
        qzoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(activity.getApplicationContext(), QZone.NAME, true);

            }
        });



        //手机短信
        shortmessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //短信
                showShare(activity.getApplicationContext(), ShortMessage.NAME, true);
            }
        });

        // The anchor view only supplies the window token; the popup sits at the bottom centre of
        // the screen with no offset.
        popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //分享具体实现
    private void showShare(Context context, String platformToShare, boolean showContentEdit) {
        // Builds a fresh request for each tap; setSilent takes the inverse flag, so
        // showContentEdit true means the user sees and can edit the content before it is sent.
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        // Every caller in this class passes a platform name, so setPlatform always runs here and
        // the request targets that one platform.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }

        oks.setTheme(OnekeyShareTheme.CLASSIC);

        oks.disableSSOWhenAuthorize(); // 去除某些平台的跳转回应用的标志

        oks.setTitle(shareText.getShareTitle());
        oks.setTitleUrl(shareText.getShareTitleUrl());
        //短信平台因为只能发送短信，所以要做一些处理
        if (platformToShare.equals(ShortMessage.NAME)) {
            // For example, body "Welcome" and title link L become "Welcome L", so the link travels
            // inside the message text.
            oks.setText(shareText.getShareText()+" "+shareText.getShareTitleUrl());
        } else {
            oks.setText(shareText.getShareText());
        }

        oks.setUrl(shareText.getShareUrl());
        oks.setSite(shareText.getShareSite());
        oks.setSiteUrl(shareText.getShareSiteUrl());
        oks.setImageUrl(shareText.getShareImageUrl());
        oks.setAddress(shareText.getShareAddress());
        // Passes whatever listener was set, which is null if setPlatformActionListener was never
        // called.
        oks.setCallback(platformActionListener);
        oks.show(context);
        // Closes the chooser popup once the share UI is launched; the dismiss listener then
        // restores the window's brightness.
        popupWindow.dismiss();
    }

}
