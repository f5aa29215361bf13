package com.nd.dianjin.other;

public interface WebViewListener {
}
