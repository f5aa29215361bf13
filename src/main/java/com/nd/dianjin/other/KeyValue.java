/*
 * Mutable pair of a string key and its string value, both null until their setters are called.
 */
package com.nd.dianjin.other;

/**
 * 包含key和value
 *
 */
public class KeyValue {
    /**
     * 一个键
     */
    private String key;
    /**
     * 键对应的值
     */
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
