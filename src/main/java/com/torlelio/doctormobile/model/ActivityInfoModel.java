/*
 * Describes the shape Gson binds to a JSON reply whose list key holds activity items. Each
 * annotated field takes the value of the JSON key named in its annotation, so renaming a Java
 * field leaves parsing unchanged, but editing an annotation changes which key is read.
 */
package com.torlelio.doctormobile.model;

import com.meilishuo.gson.annotations.SerializedName;

import java.util.List;

public class ActivityInfoModel {

    @SerializedName("list")
    public List<ActivityItem> mItems;

    public static class ActivityItem{

        @SerializedName("description")
        public String description;

        @SerializedName("id")
        public int id;

        @SerializedName("is_deleted")
        public int isDeleted;

        @SerializedName("relate_id")
        public int relateId;

        @SerializedName("images")
        public String images;

        @SerializedName("target")
        public int target;

        @SerializedName("title")
        public String title;

        @SerializedName("type")
        public int type;

        @SerializedName("url")
        public String url;

        @SerializedName("templet")
        public int templet;

        @SerializedName("creater_name")
        public String createrName;

        @SerializedName("source")
        public String source;

        @SerializedName("send_time")
        public long sendTime;

        @SerializedName("creater_id")
        public int createrId;

        /**
         * With no annotation, Gson's default naming matches this field by its own name,
         * createTime.
         */
        public long createTime;


    }
}
