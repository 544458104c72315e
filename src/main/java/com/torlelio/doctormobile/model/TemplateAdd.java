package com.torlelio.doctormobile.model;

/**
 * One item of a follow-up template as it is sent when a template is created, edited or bound:
 * its number (1-based), text content, type, and either an absolute send time (first item, unix
 * seconds) or a distance from the previous item such as "3d" or "2w" (later items).
 */
public class TemplateAdd {

    private int no;
    private String content;
    private int type;
    private long sendTime;
    private String distanceTime;

    public void setNo(int no) {
        this.no = no;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getDistanceTime() {
        return distanceTime;
    }

    public void setDistanceTime(String distanceTime) {
        this.distanceTime = distanceTime;
    }
}
