/*
 * A single callback that reports as a boolean whether a model request succeeded.
 */
package com.jalrodex.yunkuaichong.model;

/**
 * 模型请求完成的回调
 */
public interface IModelComplete {
    void onCompleted(boolean result);
}
