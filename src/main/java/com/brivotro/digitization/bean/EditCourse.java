/*
 * Copies one course's JSON object into fixed strings once, at construction, and the getters only
 * read them back. optString gives an empty string for an absent key, so no field is ever null and
 * a partial object still builds. Being Serializable, the whole object can travel as an Intent
 * extra.
 */
package com.brivotro.digitization.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A stored course, as the server describes it in JSON, handed to the course screen to be edited.
 */
public class EditCourse implements Serializable {
    /**
     * All fields are final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    private final String id, business, userid, username, coursename, file, trainingtypename, course_level, levelname, labelname, introduction, target, post, post_name, starttime, endtime, createTime;

    /**
     * json must be non-null; a key whose value is a number comes back as its text, e.g. 5 gives
     * "5".
     */
    public EditCourse(JSONObject json) {
        id = json.optString("id");
        business = json.optString("business");
        userid = json.optString("userid");
        username = json.optString("username");
        coursename = json.optString("coursename");
        file = json.optString("file");
        trainingtypename = json.optString("trainingtypename");
        course_level = json.optString("course_level");
        levelname = json.optString("levelname");
        labelname = json.optString("labelname");
        introduction = json.optString("introduction");
        target = json.optString("target");
        post = json.optString("post");
        post_name = json.optString("post_name");
        // Times stay as the server's text; nothing here parses them.
        starttime = json.optString("starttime");
        endtime = json.optString("endtime");
        createTime = json.optString("createTime");
    }

    public String getId() {
        return id;
    }

    public String getBusiness() {
        return business;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getFile() {
        return file;
    }

    public String getTrainingtypename() {
        return trainingtypename;
    }

    public String getCourse_level() {
        return course_level;
    }

    public String getLevelname() {
        return levelname;
    }

    public String getLabelname() {
        return labelname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getTarget() {
        return target;
    }

    public String getPost() {
        return post;
    }

    public String getPost_name() {
        return post_name;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
