package com.norrovel.smarthic.app.wxapi;

/**
 * 微信登录界面
 */

public class WXEntryActivity extends EntryActivity {

}
