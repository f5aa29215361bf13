package com.nd.dianjin.activity;

import android.app.Activity;

/**
 * 点金界面的基类
 */
public class BaseActivity extends Activity {
}
