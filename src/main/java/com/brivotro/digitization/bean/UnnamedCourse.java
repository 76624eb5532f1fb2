/*
 * Holds an id and a display name, both fixed at construction; UnnamedCourse_Presenter builds these
 * from each JSON object's "id" and "name" keys.
 */
package com.brivotro.digitization.bean;

/**
 * An entry of one of the server's course lists (classification, level or label).
 */
public class UnnamedCourse {
    private final String id;
    private final String name;

    public UnnamedCourse(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
