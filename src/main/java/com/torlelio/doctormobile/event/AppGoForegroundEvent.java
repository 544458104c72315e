package com.torlelio.doctormobile.event;

/**
 * 程序进入前台事件
 */
public class AppGoForegroundEvent {
}
