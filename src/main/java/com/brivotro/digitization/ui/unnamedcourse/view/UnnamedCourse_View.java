package com.brivotro.digitization.ui.unnamedcourse.view;

import com.brivotro.digitization.bean.FaceTtoPost;
import com.brivotro.digitization.bean.UnnamedCourse;

import java.util.List;

/**
 * What UnnamedCourse_Presenter tells its screen; a list that failed to load comes as null.
 */
public interface UnnamedCourse_View {
    void requestCourseClassificationSuccess(List<UnnamedCourse> listData);

    void requestCourseLevelSuccess(List<UnnamedCourse> listData);

    void requestCourseLabelSuccess(List<UnnamedCourse> listData);

    void requestFaceTtoPostSuccess(List<FaceTtoPost> listData);

    /**
     * Called after a successful save with the complete value given to SaveData, unchanged, and the
     * id from the server's answer.
     */
    void setCourseid(int complete, String courseid);

    /**
     * Closes the waiting dialog after a failed save.
     */
    void dismiss();
}
