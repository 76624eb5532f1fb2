/*
 * Lets the user choose up to 8 pictures from a 4-column staggered grid that
 * SelectPicture_Presenter loads and returns through getPicturePath. pictureLists is the adapter's
 * data, and lists holds the chosen items in tap order; a tap toggles an item, previews it in
 * iv_select_picture and updates the count in the title. The preview image opens
 * CreatePictureActivity, and when that returns OK the grid is reloaded with its last picture
 * preselected. The title's right text opens RecordVideoActivity with the chosen list and the
 * business, userid and courseid extras, but only when RECORD_AUDIO is granted. isLock decides
 * whether onResume reloads and clears the selection or only refreshes the grid.
 */
package com.brivotro.digitization.ui.selectpicture.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brivotro.digitization.R;
import com.brivotro.digitization.adapter.itempicture.view.PictureAdapter;
import com.brivotro.digitization.bean.PictureList;
import com.brivotro.digitization.ui.createpicture.view.CreatePictureActivity;
import com.brivotro.digitization.ui.recordvideo.view.RecordVideoActivity;
import com.brivotro.digitization.ui.selectpicture.presenter.SelectPicture_Presenter;
import com.brivotro.digitization.util.NoDoubleClickUtils;
import com.brivotro.digitization.util.StackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rd.uikit.RDBackImage;

/**
 * 选择图片界面
 */
public class SelectPictureActivity extends Activity implements  SelectPicture_View, View.OnClickListener {
    private SelectPicture_Presenter select_picture_Presenter=null;
    public View title=null;
    public RDBackImage title_back=null;
    public TextView title_titlename=null;
    public TextView title_right_text=null;
    public ImageView title_right_btn=null;
    public ImageView iv_select_picture=null;
    public RecyclerView select_picture=null;
    /**
     * Created with the activity on the UI thread; every grid refresh is posted through it.
     */
    private Handler handler=new Handler();
    private PictureAdapter adapter;
    /**
     * Shared with the adapter, and always cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private List<PictureList> pictureLists=new ArrayList<>();
    /**
     * Chosen pictures; each reload replaces this with a new empty list, dropping any earlier
     * selection.
     */
    private List<PictureList> lists;
    /**
     * Lets the preview open CreatePictureActivity; set to false by the first grid tap or the first
     * launch, and not set to true again in this class.
     */
    private boolean canCreatePicture=true;
    /**
     * True means the next onResume reloads the grid; onSaveInstanceState sets it to false so that
     * the following resume only refreshes the grid and keeps the selection.
     */
    private boolean isLock=true;
    /**
     * Set before a reload that follows CreatePictureActivity, so that getPicturePath preselects
     * the last picture.
     */
    private boolean isNewPath=false;
    private  String business;
    private  String userid;
    private  String courseid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        select_picture_Presenter = new SelectPicture_Presenter(this);
        business=getIntent().getStringExtra("business");
        userid=getIntent().getStringExtra("userid");
        courseid=getIntent().getStringExtra("courseid");
        // 将这个activity加入栈里
        StackActivity.newInstance().add(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //当此activity销毁的时候，将它从栈里清除
        StackActivity.newInstance().delete();
    }

    private void initView() {
        title=findViewById(R.id.title);
        title_back=(RDBackImage)title.findViewById(R.id.back);
        title_titlename=(TextView)title.findViewById(R.id.titlename);
        title_titlename.setText("请选择图片");
        title_right_text=(TextView)title.findViewById(R.id.right_text);
        title_right_text.setOnClickListener(this);
        title_right_btn=(ImageView)title.findViewById(R.id.right_btn);
        iv_select_picture=(ImageView)findViewById(R.id.iv_select_picture);
        iv_select_picture.setOnClickListener(this);
        select_picture=(RecyclerView)findViewById(R.id.select_picture);
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL);
        select_picture.setLayoutManager(staggeredGridLayoutManager);
        adapter=new PictureAdapter(this, pictureLists);
        select_picture.setAdapter(adapter);

        adapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!NoDoubleClickUtils.isFastClick()) {
                    // Any tap on a grid item stops the preview from opening CreatePictureActivity
                    // afterwards.
                    canCreatePicture = false;

                    Glide.with(SelectPictureActivity.this).load(pictureLists.get(position).getPath()).into(iv_select_picture);
                    // A selected item is unselected and removed from lists by matching path; an
                    // unselected one is added unless 8 are already chosen, in which case a toast
                    // is shown and the method returns with no other change.
                    if (pictureLists.get(position).isSelect()) {
                        pictureLists.get(position).setSelect(false);
                        for (int index = 0; index < lists.size(); index++) {
                            if (lists.get(index).getPath().equals(pictureLists.get(position).getPath())) {
                                lists.remove(index);
                            }
                        }
                    } else {
                        if (lists.size()>=8){
                            Toast.makeText(SelectPictureActivity.this,"最多可以选择8张图片",Toast.LENGTH_LONG).show();
                            return;
                        }else {
                            pictureLists.get(position).setSelect(true);
                            lists.add(pictureLists.get(position));
                        }
                    }
                    // The title shows the count in front of the next-step label, so three chosen
                    // pictures give a leading "3"; an empty selection clears the text.
                    if (lists.size() > 0) {
                        title_right_text.setText(lists.size() + "下一步");

                    }
                    if (lists.size() == 0) {
                        title_right_text.setText("");
                    }
                    handler.post(() -> adapter.notifyDataSetChanged());
                }
            }
        });

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isLock=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A normal resume starts a fresh selection and reloads the pictures; a resume after state
        // saving keeps both and only refreshes the grid.
        if (isLock){
            lists=new ArrayList<>();
            select_picture_Presenter.getPictureUrl(this);
            title_right_text.setText("");

        }else {
            handler.post(() -> adapter.notifyDataSetChanged());
            isLock=true;
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.right_text:
                //跳转录屏界面
                if (lists.isEmpty()) {
                    break;
                }
                String[] perms = {Manifest.permission.RECORD_AUDIO};
                // RecordVideoActivity is only opened with RECORD_AUDIO granted; without it, a
                // dialog pointing to the app settings is shown instead.
                if (EasyPermissions.hasPermissions(SelectPictureActivity.this, perms)) {
                    intent = new Intent(this, RecordVideoActivity.class);
                    Bundle bundle = new Bundle();
                    // RecordVideoActivity reads "path" and its first entry; the list is not empty here.
                    bundle.putSerializable("path", (Serializable) lists);
                    intent.putExtra("business",business);
                    intent.putExtra("userid",userid);
                    intent.putExtra("courseid",courseid);
                    Log.e("androidMethod: ",business+userid+courseid );
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    new AppSettingsDialog.Builder(SelectPictureActivity.this)
                            .setTitle("录音权限")
                            .setRationale("应用没有获取到录音权限，请开启录音权限！")
                            .build().show();
                }
                break;
            case R.id.iv_select_picture:
                if (canCreatePicture) {
                    intent = new Intent(this, CreatePictureActivity.class);
                    // Request code 100 is the one matched in onActivityResult.
                    startActivityForResult(intent, 100);
                    canCreatePicture = false;
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is handled; a cancelled creation leaves the grid and the
        // selection as they were.
        if (data!=null&&resultCode==RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    lists=new ArrayList<>();
                    isNewPath=true;
                    select_picture_Presenter.getPictureUrl(this);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void getPicturePath(List<PictureList> pictures) {
        // A null result leaves the current grid in place, though the refresh below still runs.
        if (pictures!=null) {
            pictureLists.clear();
            pictureLists.addAll(pictures);
            // pictureLists must not be empty here, since its last index is read. Because lists was
            // just reset, the last picture becomes the only selection, is previewed, and the title
            // shows a count of 1.
            if (isNewPath){
                pictureLists.get(pictureLists.size() - 1).setSelect(true);
                Glide.with(this).load(pictureLists.get(pictureLists.size() - 1).getPath()).into(iv_select_picture);
                lists.add(pictureLists.get(pictureLists.size() - 1));
                isNewPath=false;
                title_right_text.setText(lists.size() + "下一步");
            }

        }
        handler.post(() -> adapter.notifyDataSetChanged());
    }
}
