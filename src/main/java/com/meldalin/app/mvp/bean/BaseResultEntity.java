/*
 * Generic envelope for server answers: meta carries the status code and message, and body carries
 * the payload whose type T the caller supplies when parsing.
 */
package com.meldalin.app.mvp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Every server answer: {"meta":{"code":"200","message":"..."},"body":...}. Only code "200" is
 * success; "201" means the login expired.
 */
public class BaseResultEntity<T> {

    @SerializedName("meta")
    private MetaBean meta;
    /**
     * Gson can fill T only from a full generic type such as a TypeToken; with the raw class, an
     * object body becomes a LinkedTreeMap.
     */
    @SerializedName("body")
    private T body;

    public MetaBean getMeta() {
        return meta;
    }

    public void setMeta(MetaBean meta) {
        this.meta = meta;
    }

    public T getBody() {
        return body;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public static class MetaBean {

        @SerializedName("code")
        private String code;
        @SerializedName("message")
        private String message;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
