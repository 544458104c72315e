/*
 * Describes one home-visit service entry and builds it from server JSON. The array overload maps
 * each element through the object overload. That overload copies the scalar fields, then walks a
 * times array of days by slots to fill a 7-by-3 grid, a flat 21-entry on/off byte array and a
 * readable schedule label. position is never set by the parsers and stays 0 unless a caller sets
 * it.
 */
package com.torlelio.doctormobile.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上门问诊
 */
public class VisitDetail implements Serializable {

    private static final long serialVersionUID = -6470059927973900913L;

    // 地址id
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    // 是否启用该地址
    private boolean enabled;

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    // 地址
    private String address;

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    // 服务时间
    private String time;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // 位置
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    // 上门时间
    private int[][] times;

    /**
     * Indexed [day][slot], with day 0 as Sunday through 6 as Saturday and slot 0 morning, 1
     * afternoon and 2 evening, as filled by fromWebJson.
     */
    public void setTimes(int[][] times) {
        this.times = times;
    }

    public int[][] getTimes() {
        return times;
    }

    private byte[] timeEnableBytes;

    /**
     * Flattened mirror of times: entry day*3+slot holds 1 when that slot's value is nonzero, else
     * 0.
     */
    public void setTimeEnableByte(byte[] enableByte) {
        this.timeEnableBytes = enableByte;
    }

    public byte[] getTimeEnableByte() {
        return timeEnableBytes;
    }

    private int price;

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice() {
        return price;
    }

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    private String typeName;

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * A null array gives an empty list rather than null, and the result keeps the order of the
     * JSON array.
     */
    public static ArrayList<VisitDetail> fromWebJson(JSONArray jArray) {
        ArrayList<VisitDetail> visitList = new ArrayList<>();
        for (int i = 0; (jArray != null && i < jArray.length()); i++) {
            visitList.add(fromWebJson(jArray.optJSONObject(i)));
        }
        return visitList;
    }

    /**
     * Scalar fields fall back to empty strings, false or 0 when missing, through the org.json opt
     * accessors.
     */
    public static VisitDetail fromWebJson(JSONObject jObj) {
        VisitDetail item = new VisitDetail();
        item.setId(jObj.optString("id"));
        item.setEnabled(jObj.optBoolean("enabled"));
        item.setAddress(jObj.optString("address"));
        item.setPrice(jObj.optInt("price"));
        item.setType(jObj.optInt("type"));
        item.setTypeName(jObj.optString("typeName"));
        // 处理服务时间范围
        StringBuffer result = new StringBuffer();
        int[][] times = new int[7][3];
        byte[] timeBytes = new byte[21];
        // Everything below sits in one try block. If times is absent, optJSONArray returns null
        // and the length call throws, which leaves the all-zero grid and an empty label. More than
        // 7 days or 3 slots throw out of bounds after the earlier cells are already filled.
        try {
            JSONArray timesArray = jObj.optJSONArray("times");
            for (int i = 0; i < timesArray.length(); ++i) {
                // 遍历每天
                JSONArray dayTimesArray = timesArray.optJSONArray(i);
                for (int j = 0; j < dayTimesArray.length(); ++j) {
                    // 遍历处理每天的每个时间段
                    int visitTime = dayTimesArray.optInt(j);
                    times[i][j] = visitTime;
                    // Row-major flattening, e.g. Friday evening is i=5, j=2, giving index 17.
                    int index = i * 3 + j;
                    // Any nonzero value counts as available, while the raw number is still kept in
                    // times.
                    if (visitTime == 0) {
                        timeBytes[index] = 0;
                    } else {
                        timeBytes[index] = 1;
                        // The separator goes before every label except the first, so the label has
                        // no leading or trailing mark.
                        if (!TextUtils.isEmpty(result.toString())) {
                            result.append("、");
                        }
                        result.append("周");
                        switch (i) {
                            // SUNDAY
                            case 0:
                                result.append("日");
                                break;
                            // MONDAY
                            case 1:
                                result.append("一");
                                break;
                            // TUESDAY
                            case 2:
                                result.append("二");
                                break;
                            // WEDNESDAY
                            case 3:
                                result.append("三");
                                break;
                            // THURSDAY
                            case 4:
                                result.append("四");
                                break;
                            // FRIDAY
                            case 5:
                                result.append("五");
                                break;
                            // SATURDAY
                            case 6:
                                result.append("六");
                                break;
                            // Cannot be reached for an i above 6, because the times assignment
                            // above would already have thrown out of bounds.
                            default:
                                break;
                        }
                        switch (j) {
                            // 时间段：上午
                            case 0:
                                result.append("上午");
                                break;
                            // 时间段：下午
                            case 1:
                                result.append("下午");
                                break;
                            // 时间段：晚上
                            case 2:
                                result.append("晚上");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and the item is still returned with whatever was parsed
            // before the failure.
            e.printStackTrace();
        }
        item.setTimes(times);
        // The label lists enabled slots in day order, then slot order, e.g. Monday morning and
        // Tuesday afternoon give 周一上午、周二下午.
        item.setTime(result.toString());
        item.setTimeEnableByte(timeBytes);
        return item;
    }
}
