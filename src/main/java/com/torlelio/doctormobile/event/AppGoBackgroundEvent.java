package com.torlelio.doctormobile.event;

/**
 * 程序退到后台事件
 */
public class AppGoBackgroundEvent {
}
