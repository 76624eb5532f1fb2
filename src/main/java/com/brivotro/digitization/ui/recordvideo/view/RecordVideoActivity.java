/*
 * Shows the pictures passed in the "path" extra as a Banner and a strip of thumbnails, and drives
 * screen recording through the static ScreenUtil helper. Before the first recording, onResume
 * binds ScreenRecordService; the connection hands the service to ScreenUtil, and recordListener is
 * registered so the elapsed-time text and the stored seconds follow the recording. One button
 * cycles through start, pause and resume, the delete button discards the file and rebinds, and
 * save stops the recording and forwards the file path, duration and the business, userid and
 * courseid extras to CreateCourseActivity. The flags isRecord, isRunning, isNotStarted and
 * isUnsaved carry that state between clicks, resumes and onDestroy.
 */
package com.brivotro.digitization.ui.recordvideo.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivotro.digitization.R;
import com.brivotro.digitization.bean.PictureList;
import com.brivotro.digitization.service.ScreenRecordService;
import com.brivotro.digitization.service.ScreenUtil;
import com.brivotro.digitization.ui.createcourse.view.CreateCourseActivity;
import com.brivotro.digitization.util.Banner;
import com.brivotro.digitization.util.CommonUtil;
import com.brivotro.digitization.util.NoDoubleClickUtils;
import com.brivotro.digitization.util.StackActivity;
import com.brivotro.digitization.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordVideoActivity extends Activity implements RecordVideo_View, View.OnClickListener{
    /**
     * Request code passed to ScreenUtil.startScreenRecord; onActivityResult only hands the capture
     * result to ScreenUtil when it comes back with this value and RESULT_OK.
     */
    private int REQUEST_CODE=1;
    public Banner banner=null;
    private LinearLayout ll_add_img;
    public LinearLayout ll_sound=null;
    public LinearLayout  ll_delete=null;
    public TextView tv_sound=null;
    public LinearLayout  ll_save=null;
    public TextView tv_save=null;
    private TextView tv_time;
    /**
     * Paths copied from lists in the same order and given to the banner, so banner page i and
     * thumbnail i show the same picture.
     */
    private List<String> strings=new ArrayList<>();
    private List<PictureList> lists;
    /**
     * True while the next press of the record button starts a recording; once false, later presses
     * pause or resume instead.
     */
    private boolean isRecord=true;
    /**
     * Only meaningful after recording has started: true while recording runs, false while it is
     * paused.
     */
    private boolean isRunning=true;
    /**
     * Last value reported through onTime, sent to CreateCourseActivity as the "time" extra on
     * save.
     */
    private int time=0;
    /**
     * Set to false only when save hands the file on; onDestroy stops the recording and resets
     * state only while it is still true.
     */
    private boolean isUnsaved=true;
    /**
     * Stays true until recording first starts, so onResume binds the service (once) and resets the
     * clock only before that.
     */
    private boolean isNotStarted=true;
    private ServiceConnection mServiceConnection;
    /**
     * Banner height captured after the first layout pass; being static, it is shared by all
     * instances and keeps the last measured value.
     */
    public static  int height;
    private String business;
    private String userid;
    private String courseid;


    /**
     * 屏幕录制回调
     */
    private ScreenUtil.RecordListener recordListener=new ScreenUtil.RecordListener() {
        @Override
        public void onStartRecord() {

        }
        @Override
        public void onPauseRecord() {

        }
        @Override
        public void onResumeRecord() {

        }
        @Override
        public void onStopRecord(String stopTip) {
            ToastUtil.show(RecordVideoActivity.this,stopTip);
        }
        @Override
        public void onRecording(String timeTip) {
            // Each progress tip from ScreenUtil is shown as the elapsed time.
            tv_time.setText(timeTip);
        }

        @Override
        public void onTime(int i) {
           // Kept so that save can pass the duration on.
           time=i;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams. FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_video);
        // These three extras are not used here except to be forwarded to CreateCourseActivity on
        // save.
        business=getIntent().getStringExtra("business");
        userid=getIntent().getStringExtra("userid");
        courseid=getIntent().getStringExtra("courseid");
        // lists must be non-null and non-empty: the next line reads its first entry, and initView
        // iterates over it.
        lists= (List<PictureList>) getIntent().getSerializableExtra("path");
        Log.e("onCreate: ",lists.get(0).getPath() );
        //初始化一个全局的context对象
        CommonUtil.init(this);
       // 将这个activity加入栈里
        StackActivity.newInstance().add(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds only before the first recording and only when no connection exists yet, so
        // returning from the capture prompt or from another screen does not bind a second time.
        if (isNotStarted && mServiceConnection == null){
           startScreenRecordService();
            tv_time.setText("0:00");
        }

    }

    private void initView() {
        banner=(Banner)findViewById(R.id.banner);
        banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the height is taken once, after the first
                // layout.
                banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height=banner.getMeasuredHeight();
                Log.e("onGlobalLayout: ", banner.getMeasuredWidth()+"， "+banner.getHeight()+"");

            }
        });
        ll_add_img=(LinearLayout)findViewById(R.id.ll_add_img);
        ll_sound=(LinearLayout)findViewById(R.id.ll_sound);
        ll_sound.setOnClickListener(this);
        tv_sound=(TextView)findViewById(R.id.tv_sound);
        tv_sound.setText("开始录制");
        ll_delete=(LinearLayout)findViewById(R.id.ll_delete);
        ll_delete.setOnClickListener(this);
        tv_time=(TextView)findViewById(R.id.tv_time);
        ll_save=(LinearLayout)findViewById(R.id.ll_save);
        ll_save.setOnClickListener(this);
        tv_save=(TextView)findViewById(R.id.tv_save);
        // Each picture becomes a banner page and a thumbnail at the same index, which lets a
        // thumbnail click move the banner to page i.
        for (int i=0;i<lists.size();i++){
            strings.add( lists.get(i).getPath());
            addImg(lists.get(i).getPath(),i);
        }
        banner.setImageList(strings);
        banner.setDelayTime(800000000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_sound:
                // Taps that NoDoubleClickUtils reports as fast repeats are ignored.
                if (!NoDoubleClickUtils.isFastClick()) {
                  // The first press marks recording as started, so onResume will not bind again,
                  // and asks ScreenUtil to start; if the capture request is refused or fails,
                  // onActivityResult sets isRecord back to true.
                  if (isRecord){
                      isRecord=false;
                      isNotStarted=false;
                      tv_sound.setText("暂停");
                      ScreenUtil.startScreenRecord(this, REQUEST_CODE);
                  }else {
                      // After start, each press toggles between pausing and resuming, and the
                      // label follows the new state.
                      if (isRunning){
                          ScreenUtil.pauseRecord();
                          isRunning=false;
                          tv_sound.setText("继续录制");
                      }else {
                          isRunning=true;
                          ScreenUtil.resumeRecord();
                          tv_sound.setText("暂停");
                      }
                  }
                }

                break;
            case R.id.ll_delete:
                if (!NoDoubleClickUtils.isFastClick()) {
                    // Delete only acts when a path exists and the file is on disk; it then stops
                    // and clears ScreenUtil, resets the clock and the flags, and binds through a
                    // new connection so a fresh recording can begin. isNotStarted stays false, so
                    // onResume still will not bind.
                    if(ScreenUtil.getScreenRecordFilePath()!=null) {
                        File file = new File(ScreenUtil.getScreenRecordFilePath());
                        if (file.exists()) {
                            file.delete();
                            ScreenUtil.stopScreenRecord(this);
                            ScreenUtil.clear();
                            tv_time.setText("0:00");
                            tv_sound.setText("开始录制");
                            isRecord=true;
                            isRunning=true;
                            unbindService(mServiceConnection);
                            startScreenRecordService();
                        }
                    }else{
                        ToastUtil.show(this,"请先录制视频");
                    }
                }
                break;
            case R.id.ll_save:
                if (!NoDoubleClickUtils.isFastClick()) {
                    // Recording is stopped before the path check, so a press without a file still
                    // stops any running capture.
                    ScreenUtil.stopScreenRecord(this);
                    Intent intent=new Intent(this, CreateCourseActivity.class);
                    intent.putExtra("time",time);
                    if(ScreenUtil.getScreenRecordFilePath()==null){
                        ToastUtil.show(this,"请先录制视频");
                    } else {
                        intent.putExtra("file", ScreenUtil.getScreenRecordFilePath());
                        intent.putExtra("business",business);
                        intent.putExtra("userid",userid);
                        intent.putExtra("courseid",courseid);
                        Log.e("androidMethod: ",business+userid+courseid );
                        startActivity(intent);
                        // Marks the recording as handed on, so onDestroy after finish() skips the
                        // unsaved cleanup.
                        isUnsaved=false;
                        Log.e("onClick: ",ScreenUtil.getScreenRecordFilePath()+"qeqeq");
                        // ScreenUtil is cleared only after its path has been put into the intent.
                        ScreenUtil.clear();
                        finish();
                    }
                }
                break;
        }

    }
    /**
     * Adds a 300-pixel-wide thumbnail loaded from str at index i of the strip; a click on it moves
     * the banner to page i.
     */
    private void addImg(String str,int i){
        LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.WRAP_CONTENT);
        final ImageView newImg = new ImageView(this);
        Glide.with(this).load(str).into(newImg);
        newImg.setScaleType(ImageView.ScaleType.FIT_XY);
        newImg.setPadding(5,5,5,5);
        newImg.setLayoutParams(layoutParams);
        ll_add_img.addView(newImg,i);
        newImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                if (!NoDoubleClickUtils.isFastClick()) {
                    banner.setPosition(i);
                    Log.e("onClick: ",i+"" );
                }

            }
        });

    }
    /**
     * Adds a launcher-icon tile at index i of the strip; a click on it finishes the activity.
     */
    private void addImgEnd(int i){
        LinearLayout.LayoutParams layoutParams = new
                LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.WRAP_CONTENT);
        final ImageView newImg = new ImageView(this);
        newImg.setImageResource(R.mipmap.ic_launcher);
        newImg.setScaleType(ImageView.ScaleType.FIT_XY);
        newImg.setPadding(5,5,5,5);
        newImg.setLayoutParams(layoutParams);
        ll_add_img.addView(newImg,i);
        newImg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!NoDoubleClickUtils.isFastClick()) {
                   finish();
                }
            }
        });

    }

    /**
     * 绑定录屏服务，并注册录制回调
     */
    private void startScreenRecordService() {
        // The connection only casts the binder and gives its ScreenRecordService to ScreenUtil;
        // mServiceConnection is kept so that delete and onDestroy can unbind it.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ScreenRecordService.RecordBinder recordBinder = (ScreenRecordService.RecordBinder) iBinder;
                ScreenRecordService recordService=recordBinder.getRecordService();
                ScreenUtil.setScreenService(recordService);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent=new Intent(RecordVideoActivity.this, ScreenRecordService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);

        // The listener is registered on each bind, including the rebind after delete.
        ScreenUtil.addRecordListener(recordListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        // Only an unsaved recording is stopped and the picture list cleared here; after save, the
        // recording was already stopped and the list is left as it is.
        if (isUnsaved){
            ScreenUtil.stopScreenRecord(this);
            lists.clear();
            isRecord=true;
            isNotStarted=true;
            tv_sound.setText("开始录制");
        }
        //当此activity销毁的时候，将它从栈里清除
        StackActivity.newInstance().delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            try {
                ScreenUtil.setUpData(resultCode, data);
            }catch (Exception e)
            {
                e.printStackTrace();
                isRecord=true;
                tv_sound.setText("开始录制");
                ToastUtil.show(this, "录屏失败");
            }
        }else{
            isRecord=true;
            tv_sound.setText("开始录制");
            ToastUtil.show(this, "拒绝录屏");
        }
    }
}
