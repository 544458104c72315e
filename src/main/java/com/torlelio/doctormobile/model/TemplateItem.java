/*
 * Plain data holder for one message template: its text, send status, send day, two time-range
 * strings and a timestamp, each kept through a getter and setter with no checks on the values.
 */
package com.torlelio.doctormobile.model;

public class TemplateItem {

    // 模板内容
    private String templateContent;
    // 模板发送状态
    private int sendStatus;
    // 模板时间范围
    private String distanceTime;
    // 计算所需的时间戳
    private long timeStamp;
    // 发送时间（天）
    private int sendTime;
    //时间戳换算得到的时间范围
    private String distanceTime1;

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDistanceTime1() {
        return distanceTime1;
    }

    /**
     * Nothing here derives this value from timeStamp, so callers set both separately and must keep
     * them in step when either changes.
     */
    public void setDistanceTime1(String distanceTime1) {
        this.distanceTime1 = distanceTime1;
    }

    public int getSendTime() {
        return sendTime;
    }

    /**
     * Stored as given; no range is enforced, so zero or negative day counts pass through
     * unchanged.
     */
    public void setSendTime(int sendTime) {
        this.sendTime = sendTime;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }

    public String getDistanceTime() {
        return distanceTime;
    }

    public void setDistanceTime(String distanceTime) {
        this.distanceTime = distanceTime;
    }

}
