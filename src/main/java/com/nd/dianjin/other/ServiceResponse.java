package com.nd.dianjin.other;

/**
 * 服务器应答，resultCode 0 表示成功
 */
public class ServiceResponse {

    private final int resultCode;

    public ServiceResponse(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
