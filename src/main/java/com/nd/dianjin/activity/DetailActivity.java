package com.nd.dianjin.activity;

/**
 * 应用详情页
 */
public class DetailActivity extends BaseActivity {
}
