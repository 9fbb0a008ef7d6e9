package com.norrovel.smarthic.app.wxapi;

/**
 * 微信支付回调界面
 */

public class WXPayEntryActivity extends EntryActivity {
}
