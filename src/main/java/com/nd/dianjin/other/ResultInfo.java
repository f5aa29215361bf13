package com.nd.dianjin.other;

/**
 * 后台任务的句柄
 */
public class ResultInfo {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
