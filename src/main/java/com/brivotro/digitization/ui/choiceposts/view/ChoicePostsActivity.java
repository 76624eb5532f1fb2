/*
 * Loads the posts of the business passed in and shows their names as a multiple-choice list. The
 * posts are kept in the same order as the names, so a checked list position is also the index of
 * its post. Only the post request is made here, and the other view callbacks have nothing to do on
 * this screen.
 */
package com.brivotro.digitization.ui.choiceposts.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotro.digitization.R;
import com.brivotro.digitization.bean.FaceTtoPost;
import com.brivotro.digitization.bean.UnnamedCourse;
import com.brivotro.digitization.ui.unnamedcourse.presenter.UnnamedCourse_Presenter;
import com.brivotro.digitization.ui.unnamedcourse.view.UnnamedCourse_View;
import com.brivotro.digitization.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the posts of the "business" extra that a course is meant for; "确定" returns their ids
 * and names, each joined by ",".
 */
public class ChoicePostsActivity extends BaseActivity implements UnnamedCourse_View {
    private final List<FaceTtoPost> posts = new ArrayList<>();
    private ListView lv_posts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_posts);
        ((TextView) findViewById(R.id.titlename)).setText("面向岗位");
        lv_posts = findViewById(R.id.lv_posts);
        TextView right_text = findViewById(R.id.right_text);
        right_text.setText("确定");
        right_text.setOnClickListener(v -> {
            List<String> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            // Positions that were never checked read as false.
            SparseBooleanArray checked = lv_posts.getCheckedItemPositions();
            for (int i = 0; i < posts.size(); i++) {
                // E.g. posts 3 "A", 7 "B" and 9 "C" with B and C checked return id "7,9" and name
                // "B,C"; with none checked, both are empty strings.
                if (checked.get(i)) {
                    ids.add(posts.get(i).getId());
                    names.add(posts.get(i).getName());
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("id", String.join(",", ids))
                    .putExtra("name", String.join(",", names)));
            finish();
        });
        // The answer arrives later, on the main thread, through requestFaceTtoPostSuccess.
        new UnnamedCourse_Presenter(this).requestFaceTtoPostData(getIntent().getStringExtra("business"));
    }

    @Override
    public void requestFaceTtoPostSuccess(List<FaceTtoPost> listData) {
        // A failed load arrives as null and leaves an empty list, so confirming then returns empty
        // strings.
        posts.clear();
        List<String> names = new ArrayList<>();
        if (listData != null) {
            posts.addAll(listData);
            for (FaceTtoPost post : listData) {
                names.add(post.getName());
            }
        }
        // A new adapter each time, filled in the same order as posts.
        lv_posts.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    @Override
    public void requestCourseClassificationSuccess(List<UnnamedCourse> listData) {
    }

    @Override
    public void requestCourseLevelSuccess(List<UnnamedCourse> listData) {
    }

    @Override
    public void requestCourseLabelSuccess(List<UnnamedCourse> listData) {
    }

    @Override
    public void setCourseid(int complete, String courseid) {
    }
}
