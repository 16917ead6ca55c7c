/*
 * Runs a resend countdown for a verification-code control. On each tick it disables the input
 * field and its container and shows the remaining whole seconds in grey. When the timer finishes,
 * the label and both controls are restored. The caller supplies the three views and starts the
 * countdown through CountDownTimer's start method. changState can also be called directly to reset
 * early.
 */
package com.github.lorsavan.utils;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 倒计时器
 */

public class TimerCounUtil extends CountDownTimer {
    private TextView textView;
    private EditText editText;
    private LinearLayout layout;
    /**
     *
     * @param millisInFuture 总时长
     * @param countDownInterval 跳动时间
     * @param textView 倒计时控件
     * @param editText 可输入框
     * @param lout 可输入框Lout
     */
    public TimerCounUtil(long millisInFuture, long countDownInterval, TextView textView,EditText editText,LinearLayout lout) {
        super(millisInFuture, countDownInterval);
        this.textView=textView;
        this.editText=editText;
        this.layout=lout;
    }

    @Override
    @SuppressLint("NewApi")
    public void onTick(long millisUntilFinished) {
        editText.setEnabled(false);
        layout.setEnabled(false);
        // Integer division floors the remaining time, so 4999 ms gives 4 and the label reads
        // 重新发送4S.
        long curTime = millisUntilFinished / 1000;
        if (curTime > -1) {
            textView.setText("重新发送"+millisUntilFinished / 1000 + "S" );
        }

		// Rebuilding the text as a span each tick greys the whole label.
		Spannable sp = new SpannableString(textView.getText().toString());
        // 倒计时控件字体颜色
        sp.setSpan(new ForegroundColorSpan(0xFFABABAB), 0, textView.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
	}

	@Override
	@SuppressLint("NewApi")
	public void onFinish() {
        changState();
    }
    /**
     * 复原验证码
     */
    @SuppressLint("NewApi")
    public void changState(){
        // Restores the initial label and re-enables the input and its container. The container is
        // also made clickable, although onTick only disabled it.
        textView.setText("重新获取验证码");
        layout.setEnabled(true);
        layout.setClickable(true);
        editText.setEnabled(true);
    }

}
