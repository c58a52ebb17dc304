package com.rennoren.framework.webview;

/**
 * js交互方法类的标记接口
 */

public interface JSFunctionInterface {
}
