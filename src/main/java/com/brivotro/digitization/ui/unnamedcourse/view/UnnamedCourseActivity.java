/*
 * Runs a form for creating a course, or editing one when an EditCourse extra is passed in. The
 * classification list is fetched when the screen opens. Picking a classification fetches its
 * levels, and picking a level fetches its labels. The presenter's success callbacks refill paired
 * lists of display names and UnnamedCourse objects. On save, the chosen names are mapped back to
 * ids and sent through SaveData with flag 1 (right_text) or 0 (tv_complete). setCourseid then
 * either opens SelectPictureActivity or clears the activity stack and finishes. id, path, post and
 * the level and label ids are shared between clicks, results and callbacks.
 */
package com.brivotro.digitization.ui.unnamedcourse.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.brivotro.digitization.R;
import com.brivotro.digitization.bean.EditCourse;
import com.brivotro.digitization.bean.FaceTtoPost;
import com.brivotro.digitization.bean.UnnamedCourse;
import com.brivotro.digitization.ui.choiceposts.view.ChoicePostsActivity;
import com.brivotro.digitization.ui.main.view.MainActivity;
import com.brivotro.digitization.ui.selectpicture.view.SelectPictureActivity;
import com.brivotro.digitization.ui.unnamedcourse.presenter.UnnamedCourse_Presenter;
import com.brivotro.digitization.util.BaseActivity;
import com.brivotro.digitization.util.DateWheel;
import com.brivotro.digitization.util.InputPageActivity;
import com.brivotro.digitization.util.NoDoubleClickUtils;
import com.brivotro.digitization.util.RL_TimeUtil;
import com.brivotro.digitization.util.StackActivity;
import com.brivotro.digitization.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rd.uikit.RDBackImage;

/**
 * Acts both as the UnnamedCourse_View that the presenter reports back to and as the click listener
 * for every editable row, the title's right text and the complete button.
 */
public class UnnamedCourseActivity extends BaseActivity implements UnnamedCourse_View, View.OnClickListener{
    /**
     * Created in onCreate before initView, because edit mode in initView already calls
     * requestCourseLabelData on it.
     */
    private UnnamedCourse_Presenter unnamed_course_Presenter = null;
    public View title = null;
    public RDBackImage title_back = null;
    public TextView title_titlename = null;
    public TextView title_right_text = null;
    public ImageView title_right_btn = null;
    public LinearLayout course_name = null;
    public TextView tv_course_name = null;
    public LinearLayout course_cover = null;
    public ImageView iv_course_cover = null;
    public LinearLayout course_classification = null;
    public TextView tv_course_classification = null;
    public LinearLayout course_level = null;
    public TextView tv_course_level = null;
    public LinearLayout course_label = null;
    public TextView tv_course_label = null;
    public LinearLayout course_brief_introduction = null;
    public TextView tv_course_brief_introduction = null;
    public LinearLayout course_target = null;
    public TextView tv_course_target = null;
    public LinearLayout face_to_post = null;
    public TextView tv_face_to_post = null;
    public LinearLayout opening_time = null;
    public TextView tv_opening_time = null;
    public LinearLayout end_time = null;
    public TextView tv_end_time = null;
    public LinearLayout founder = null;
    public TextView tv_founder = null;
    public LinearLayout creation_time = null;
    public TextView tv_creation_time = null;
    public TextView tv_complete = null;
    private int IMAGE_REQUEST_CODE = 1;
    /**
     * Each name list feeds a text wheel. Index i in a name list matches index i in the
     * UnnamedCourse list of the same kind, because both are cleared and refilled together in the
     * request*Success callbacks.
     */
    private List<String> courseClassificationList = new ArrayList<>();
    private List<String> courseLevelList = new ArrayList<>();
    private List<String> courseLabelList = new ArrayList<>();
    /**
     * The object lists turn a wheel position or a displayed name back into the id that SaveData
     * needs.
     */
    private List<UnnamedCourse> courseLevels = new ArrayList<>();
    private List<UnnamedCourse> courseClassifications = new ArrayList<>();
    private List<UnnamedCourse> courseLabels = new ArrayList<>();

    /**
     * Built in initView from the window manager and shared by the text-list pickers and the two
     * date pickers.
     */
    private DateWheel dateWheel;

    /**
     * Only course_label_id gets the "" initializer. The other fields in this declaration start as
     * null, so training (and course_level_id when not editing) stay null until a name lookup on save
     * matches.
     */
    private String path,business,userid,username,training,course_level_id,course_label_id = "";
    private Bitmap bitmap;
    /**
     * post holds the post ids returned by ChoicePostsActivity under the "id" extra. id is empty
     * for a new course and is set from EditCourse in edit mode.
     */
    private String post = "",id ="";
    /**
     * A non-null value switches initView into edit mode. It comes from the "editCourse"
     * serializable extra.
     */
    private EditCourse editCourse ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unnamed_course);
        unnamed_course_Presenter = new UnnamedCourse_Presenter(this);
        // In edit mode initView later replaces business and userid with the course's own values.
        business = getIntent().getStringExtra("business");
        userid = getIntent().getStringExtra("userid");
        username = getIntent().getStringExtra("username");
        editCourse = (EditCourse) getIntent().getSerializableExtra("editCourse");
        // initView runs before the classification request, so in edit mode that request uses the
        // edited course's business rather than the intent extra.
        initView();
        unnamed_course_Presenter.requestCourseClassificationData(business);
        // Paired with the delete() call in onDestroy on the same StackActivity instance.
        StackActivity.newInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StackActivity.newInstance().delete();
    }

    /**
     * Binds every row and attaches click listeners. founder and creation_time are only displayed
     * and get no listener. For a new course, the founder shows the username extra and the creation
     * time shows the current time.
     */
    private void initView() {
        title = findViewById(R.id.title);
        title_back = (RDBackImage) title.findViewById(R.id.back);
        title_titlename = (TextView) title.findViewById(R.id.titlename);
        title_titlename.setText("创建课程");
        title_right_text = (TextView) title.findViewById(R.id.right_text);
        title_right_text.setOnClickListener(this);
        title_right_text.setText("下一步");
        title_right_btn = (ImageView) title.findViewById(R.id.right_btn);
        course_name = (LinearLayout) findViewById(R.id.course_name);
        course_name.setOnClickListener(this);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        course_cover = (LinearLayout) findViewById(R.id.course_cover);
        course_cover.setOnClickListener(this);
        iv_course_cover = (ImageView) findViewById(R.id.iv_course_cover);
        course_classification = (LinearLayout) findViewById(R.id.course_classification);
        tv_course_classification = (TextView) findViewById(R.id.tv_course_classification);
        course_classification.setOnClickListener(this);
        course_level = (LinearLayout) findViewById(R.id.course_level);
        tv_course_level = (TextView) findViewById(R.id.tv_course_level);
        course_level.setOnClickListener(this);
        course_label = (LinearLayout) findViewById(R.id.course_label);
        tv_course_label = (TextView) findViewById(R.id.tv_course_label);
        course_label.setOnClickListener(this);
        course_brief_introduction = (LinearLayout) findViewById(R.id.course_brief_introduction);
        course_brief_introduction.setOnClickListener(this);
        tv_course_brief_introduction = (TextView) findViewById(R.id.tv_course_brief_introduction);
        course_target = (LinearLayout) findViewById(R.id.course_target);
        course_target.setOnClickListener(this);
        tv_course_target = (TextView) findViewById(R.id.tv_course_target);
        face_to_post = (LinearLayout) findViewById(R.id.face_to_post);
        tv_face_to_post = (TextView) findViewById(R.id.tv_face_to_post);
        face_to_post.setOnClickListener(this);
        opening_time = (LinearLayout) findViewById(R.id.opening_time);
        tv_opening_time = (TextView) findViewById(R.id.tv_opening_time);
        opening_time.setOnClickListener(this);
        end_time = (LinearLayout) findViewById(R.id.end_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        end_time.setOnClickListener(this);
        founder = (LinearLayout) findViewById(R.id.founder);
        tv_founder = (TextView) findViewById(R.id.tv_founder);
        tv_founder.setText(username);
        creation_time = (LinearLayout) findViewById(R.id.creation_time);
        tv_creation_time = (TextView) findViewById(R.id.tv_creation_time);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_complete.setOnClickListener(this);
        // Formats the current time with RL_TimeUtil. Edit mode overwrites it with the stored
        // create time a few lines below.
        tv_creation_time.setText(RL_TimeUtil.getDateTimeFromMillisecondss(System.currentTimeMillis()));
        // Must exist before any wheel click. It is created before the edit branch, although that
        // branch does not use it.
        dateWheel = new DateWheel(UnnamedCourseActivity.this, getWindowManager());

        // Edit mode fills every text row from the stored course, so the required-field checks on
        // save pass without re-entry.
        if(editCourse != null){//编辑课程
            title_right_text.setText("");
            tv_course_name.setText(editCourse.getCoursename());
            tv_course_classification.setText(editCourse.getTrainingtypename());
            tv_course_level.setText(editCourse.getLevelname());
            tv_course_label.setText(editCourse.getLabelname());
            tv_course_brief_introduction.setText(editCourse.getIntroduction());
            tv_course_target.setText(editCourse.getTarget());
            tv_face_to_post.setText(editCourse.getPost_name());
            tv_founder.setText(editCourse.getUsername());
            tv_creation_time.setText(editCourse.getCreateTime());
            // Replacing business and userid here means the classification and level requests and
            // both saves use the course's values.
            business = editCourse.getBusiness();
            userid = editCourse.getUserid();
            id = editCourse.getId();
            tv_opening_time.setText(editCourse.getStarttime());
            tv_end_time.setText(editCourse.getEndtime());
            // Loads the label list for the stored level so the existing label name can be mapped
            // back to an id on save. The level list is not loaded here; it only fills after a
            // classification is picked, so the stored level id is kept until then.
            course_level_id = editCourse.getCourse_level();
            unnamed_course_Presenter.requestCourseLabelData(editCourse.getCourse_level());
            post = editCourse.getPost();
            // The cover view gets its image from the stored file through Glide, and path keeps
            // that value. SaveData therefore sends the existing file unless a new picture is
            // chosen.
            Glide.with(UnnamedCourseActivity.this).load(editCourse.getFile()).into(iv_course_cover);
            path = editCourse.getFile();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.course_name://课程名称
                intent = new Intent(UnnamedCourseActivity.this,InputPageActivity.class);
                intent.putExtra("content",tv_course_name.getText().toString());
                startActivityForResult(intent,101);
                break;
            case R.id.course_cover://上传封面
                // Skipped when NoDoubleClickUtils reports a fast repeat click, so one tap opens
                // only one gallery.
                if(!NoDoubleClickUtils.isFastClick()) {
                    // Single-image gallery with compression. The result comes back to
                    // onActivityResult under PictureConfig.CHOOSE_REQUEST.
                    PictureSelector.create(UnnamedCourseActivity.this)
                            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(1)// 最大图片选择数量
                            .previewImage(true)// 是否可预览图片
                            .compress(true)// 是否压缩
                            .minimumCompressSize(2048)// 小于2048kb的图片不压缩
                            .selectionMode(PictureConfig.SINGLE)// 单选
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                }
                break;
            case R.id.course_classification://课程分类
                if(!NoDoubleClickUtils.isFastClick()) {
                    // The wheel writes the chosen name into tv_course_classification and reports
                    // its position. With loaded names [A, B], choosing B gives position 1, so the
                    // levels of courseClassifications.get(1) are requested.
                    dateWheel.showTextWheel(courseClassificationList, tv_course_classification, new DateWheel.YMDClickCallback() {
                        @Override
                        public void selected() {

                        }

                        @Override
                        public void selectItem(int position) {
                            // An empty list, for example when the classification request returned
                            // null, skips the level request.
                            if (courseClassificationList.size() > 0) {
                                unnamed_course_Presenter.requestCourseLevelData(business, courseClassifications.get(position).getId());
                            }
                        }
                    });
                    // Level and label text are cleared because they belong to the previous
                    // classification. The level and label lists keep their old entries until new
                    // data arrives.
                    tv_course_level.setText("");
                    tv_course_label.setText("");
                }
                break;
            case R.id.course_level://课程级别
                if(!NoDoubleClickUtils.isFastClick()) {
                    dateWheel.showTextWheel(courseLevelList, tv_course_level, new DateWheel.YMDClickCallback() {
                        @Override
                        public void selected() {

                        }

                        @Override
                        public void selectItem(int position) {
                            // The position indexes courseLevels, and the request refills the label
                            // lists for that level.
                            if (courseLevelList.size() > 0) {
                                unnamed_course_Presenter.requestCourseLabelData(courseLevels.get(position).getId());
                            }
                        }
                    });
                    // Opening the level wheel clears the label text, because labels depend on the
                    // chosen level.
                    tv_course_label.setText("");
                }
                break;
            case R.id.course_label://课程标签
                if(!NoDoubleClickUtils.isFastClick()) {
                    // No callback here: only the label text is set, and its id is looked up by
                    // name when saving.
                    dateWheel.showTextWheel(courseLabelList,tv_course_label);
                }
                break;
            case R.id.course_brief_introduction://课程简介
                intent = new Intent(UnnamedCourseActivity.this,InputPageActivity.class);
                intent.putExtra("content",tv_course_brief_introduction.getText().toString());
                startActivityForResult(intent,102);
                break;
            case R.id.course_target://课程目标
                intent = new Intent(UnnamedCourseActivity.this,InputPageActivity.class);
                intent.putExtra("content",tv_course_target.getText().toString());
                startActivityForResult(intent,103);
                break;
            case R.id.face_to_post://面向岗位
                if(!NoDoubleClickUtils.isFastClick()) {
                    intent = new Intent(UnnamedCourseActivity.this,ChoicePostsActivity.class);
                    intent.putExtra("business",business);
                    // Request code 0 routes the chosen posts back to onActivityResult.
                    startActivityForResult(intent,0);
                }
                break;
            case R.id.opening_time://开课时间
                if(!NoDoubleClickUtils.isFastClick()) {
                    // The date wheel writes the picked date straight into the text view, and the
                    // save branches read it from there.
                    dateWheel.showDateWheel(tv_opening_time);
                }
                break;
            case R.id.end_time://结束时间
                if(!NoDoubleClickUtils.isFastClick()) {
                    dateWheel.showDateWheel(tv_end_time);
                }
                break;
            case R.id.right_text://下一步
                // Checks run in the order name, cover, classification, level, and the first
                // failure shows a toast and stops. Label, introduction, target and posts are
                // optional.
                if(!NoDoubleClickUtils.isFastClick()) {
                    if(tv_course_name.getText().toString().equals("")){
                        ToastUtil.show(this, "课程名称必填");
                        return;
                    }
                    // The cover counts as present only once the image view holds a drawable,
                    // either from the gallery result or from Glide in edit mode.
                    if(iv_course_cover.getDrawable() == null){
                        ToastUtil.show(this, "课程封面必填");
                        return;
                    }
                    if(tv_course_classification.getText().toString().equals("")){
                        ToastUtil.show(this, "课程分类必填");
                        return;
                    }
                    if(tv_course_level.getText().toString().equals("")){
                        ToastUtil.show(this, "课程级别必填");
                        return;
                    }
                    // Maps the shown classification name back to its id. With duplicate names the
                    // last match wins, and with no match training keeps its previous value.
                    for(int i=0;i<courseClassifications.size();i++){
                        if(tv_course_classification.getText().toString().equals(courseClassifications.get(i).getName())){
                            training = courseClassifications.get(i).getId();
                        }
                    }
                    // The level id is looked up only when levels have been loaded. Otherwise the
                    // id kept from edit mode or an earlier save is sent.
                    if(courseLevels.size() > 0) {
                        if (courseLevels != null) {
                            for (int i = 0; i < courseLevels.size(); i++) {
                                if (tv_course_level.getText().toString().equals(courseLevels.get(i).getName())) {
                                    course_level_id = courseLevels.get(i).getId();
                                }
                            }
                        }
                    }
                    // With no labels loaded the label id is sent as "". If labels exist but none
                    // matches the text, the previous course_label_id is kept.
                    if(courseLabels.size() > 0) {
                        if (courseLabels != null) {
                            for (int i = 0; i < courseLabels.size(); i++) {
                                if (tv_course_label.getText().toString().equals(courseLabels.get(i).getName())) {
                                    course_label_id = courseLabels.get(i).getId();
                                }
                            }
                        }
                    }else{
                        course_label_id = "";
                    }

                    // Both times are converted with timeStrToSecond. Equal times pass, so a course
                    // starting and ending at the same moment is accepted, while an earlier end
                    // time stops the save with a toast.
                    if(RL_TimeUtil.timeStrToSecond(tv_end_time.getText().toString()) < RL_TimeUtil.timeStrToSecond(tv_opening_time.getText().toString())){
                        ToastUtil.show(this, "结束时间必须大于或者等于开启时间");
                        return;
                    }
                    // The waiting dialog is dismissed in setCourseid.
                    showWaitingDialog("加载中...");
                    // Flag 1 marks this as the right_text save. setCourseid opens
                    // SelectPictureActivity when it receives complete == 1.
                    unnamed_course_Presenter.SaveData(1,id,business,tv_course_name.getText().toString().trim(),path,training,
                            course_level_id,course_label_id,tv_course_brief_introduction.getText().toString(),
                            tv_course_target.getText().toString(),post.toString(),tv_opening_time.getText().toString(),
                            tv_end_time.getText().toString(),userid);
                }
                break;
            case R.id.tv_complete://完成
                // Uses the same validation and name-to-id mapping as the right_text branch, but
                // saves with flag 0.
                if(!NoDoubleClickUtils.isFastClick()) {
                    if(tv_course_name.getText().toString().equals("")){
                        ToastUtil.show(this, "课程名称必填");
                        return;
                    }
                    if(iv_course_cover.getDrawable() == null){
                        ToastUtil.show(this, "课程封面必填");
                        return;
                    }
                    if(tv_course_classification.getText().toString().equals("")){
                        ToastUtil.show(this, "课程分类必填");
                        return;
                    }
                    if(tv_course_level.getText().toString().equals("")){
                        ToastUtil.show(this, "课程级别必填");
                        return;
                    }
                    // Same last-match-wins lookup as the right_text branch. An unmatched name
                    // leaves training unchanged.
                    for(int i=0;i<courseClassifications.size();i++){
                        if(tv_course_classification.getText().toString().equals(courseClassifications.get(i).getName())){
                            training = courseClassifications.get(i).getId();
                        }
                    }
                    // Unlike the "下一步" branch, this loop runs without a size guard; an empty level
                    // list simply leaves course_level_id unchanged.
                    for(int i=0;i<courseLevels.size();i++){
                        if(tv_course_level.getText().toString().equals(courseLevels.get(i).getName())){
                            course_level_id = courseLevels.get(i).getId();
                        }
                    }
                    if(courseLabels.size() > 0) {
                        if (courseLabels != null) {
                            for (int i = 0; i < courseLabels.size(); i++) {
                                if (tv_course_label.getText().toString().equals(courseLabels.get(i).getName())) {
                                    course_label_id = courseLabels.get(i).getId();
                                }
                            }
                        }
                    }else{
                        course_label_id = "";
                    }

                    // Same ordering rule as the right_text branch: equal times pass, and an
                    // earlier end time blocks the save.
                    if(RL_TimeUtil.timeStrToSecond(tv_end_time.getText().toString()) < RL_TimeUtil.timeStrToSecond(tv_opening_time.getText().toString())){
                        ToastUtil.show(this, "结束时间必须大于或者等于开启时间");
                        return;
                    }
                    showWaitingDialog("加载中...");
                    // Flag 0 marks this as the complete save. setCourseid's other branch clears
                    // the stack and returns to MainActivity.
                    unnamed_course_Presenter.SaveData(0,id,business,tv_course_name.getText().toString().trim(),path,training,
                            course_level_id,course_label_id,tv_course_brief_introduction.getText().toString(),
                            tv_course_target.getText().toString(),post.toString(),tv_opening_time.getText().toString(),
                            tv_end_time.getText().toString(),userid);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode){
            case 101:
                // Codes 101 to 103 match the three InputPageActivity launches in onClick, and each
                // writes its "content" back into the row that launched it.
                tv_course_name.setText(data.getStringExtra("content"));
                break;
            case 102:
                tv_course_brief_introduction.setText(data.getStringExtra("content"));
                break;
            case 103:
                tv_course_target.setText(data.getStringExtra("content"));
                break;
            case 0://面向岗位
                // The post ids go into post for SaveData, and the post names are only displayed.
                post = data.getStringExtra("id");
                tv_face_to_post.setText(data.getStringExtra("name"));
                break;
            case PictureConfig.CHOOSE_REQUEST:
                // maxSelectNum(1) gives a single-item list, so the first entry is the chosen
                // image.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia media = selectList.get(0);
                // The compressed file path replaces any stored cover path, so the next save sends
                // the newly picked file.
                path = media.getCompressPath();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // Setting the decoded bitmap gives iv_course_cover a drawable, which satisfies the
                // required-cover check.
                iv_course_cover.setImageBitmap(bitmap);
                break;
        }

    }

    @Override
    public void requestCourseClassificationSuccess(List<UnnamedCourse> listData) {
        courseClassificationList.clear();
        courseClassifications.clear();
        if(listData != null) {
            courseClassifications.addAll(listData);
            for(int i=0;i<listData.size();i++){
                courseClassificationList.add(listData.get(i).getName());
            }
        }
    }

    @Override
    public void requestCourseLevelSuccess(List<UnnamedCourse> listData) {
        // Cleared together to keep the level names aligned with courseLevels for the position
        // lookup in selectItem.
        courseLevels.clear();
        courseLevelList.clear();
        if(listData != null){
            courseLevels.addAll(listData);
            for(int i=0;i<listData.size();i++){
                courseLevelList.add(listData.get(i).getName());
            }
        }
    }

    @Override
    public void requestCourseLabelSuccess(List<UnnamedCourse> listData) {
        courseLabels.clear();
        courseLabelList.clear();
        if(listData != null) {
            courseLabels.addAll(listData);
            for(int i=0;i<listData.size();i++){
                courseLabelList.add(listData.get(i).getName());
            }
        }
    }

    @Override
    public void requestFaceTtoPostSuccess(List<FaceTtoPost> listData) {

    }

    @Override
    public void setCourseid(int complete, String courseid) {
        // Kept so a later save updates this course instead of creating another.
        id = courseid;
        // complete == 1 keeps this screen open and moves on to SelectPictureActivity with the new
        // course id, business and userid.
        if(complete == 1){
            dismiss();
            Intent intent = new Intent(this,SelectPictureActivity.class);
            intent.putExtra("courseid",courseid);
            intent.putExtra("business",business);
            intent.putExtra("userid",userid);
            startActivity(intent);
        }else{
            dismiss();
            // For any other value, StackActivity.deleteAll() is called, the new id is handed to
            // MainActivity through its static courseid field with isCourseid set to true, and this
            // screen is finished.
            StackActivity.newInstance().deleteAll();
            MainActivity.courseid = courseid;
            MainActivity.isCourseid = true;
            finish();

        }
    }
}
