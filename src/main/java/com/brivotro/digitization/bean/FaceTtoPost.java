/*
 * Adds nothing to UnnamedCourse; the separate type lets the presenter and the view keep post lists
 * apart from the other lists.
 */
package com.brivotro.digitization.bean;

/**
 * A post a course is meant for; like the other list entries, an id and a name.
 */
public class FaceTtoPost extends UnnamedCourse {

    public FaceTtoPost(String id, String name) {
        super(id, name);
    }
}
