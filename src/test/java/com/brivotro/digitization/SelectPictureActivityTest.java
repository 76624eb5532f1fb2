/*
 * Checks the picture-choice screen against photos written into the presenter's camera folder,
 * whose modification times set their order in the grid. The first test selects up to the
 * eight-picture limit, deselects one, is sent to the permission settings screen while audio
 * recording is not granted, and once it is granted passes the seven chosen pictures and the course
 * id to RecordVideoActivity. The second points external storage at the folder's storage root, so a
 * photo taken through CreatePictureActivity's camera intent lands where the grid reads it and is
 * selected, while a cancelled capture adds no file.
 */
package com.brivotro.digitization;

import static com.brivotro.digitization.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivotro.digitization.bean.PictureList;
import com.brivotro.digitization.ui.createpicture.view.CreatePictureActivity;
import com.brivotro.digitization.ui.recordvideo.view.RecordVideoActivity;
import com.brivotro.digitization.ui.selectpicture.presenter.SelectPicture_Presenter;
import com.brivotro.digitization.ui.selectpicture.view.SelectPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SelectPictureActivityTest {

    @Test
    public void tappedPicturesAreSelectedUpToEightAndGoOnToRecording() throws Exception {
        for (int i = 0; i < 9; i++) {
            // Times 0, 1000, ... 8000 ms set the order; the grid lists the photos oldest first, so
            // item i is p<i>.
            photo("p" + i + ".jpg", 1000L * i);
        }
        SelectPictureActivity select = open();
        RecyclerView grid = select.findViewById(R.id.select_picture);
        // All nine photos are grid items; the camera is reached through a separate control, not a
        // grid tile.
        assertEquals(9, grid.getAdapter().getItemCount());
        for (int i = 0; i < 8; i++) {
            tap(item(grid, i));
        }
        // The right text is the selection count followed by the next-step label.
        assertEquals("8下一步", right(select).getText().toString());
        tap(item(grid, 8));
        // The ninth tap is refused with the limit toast, and the count stays at 8.
        assertEquals("最多可以选择8张图片", ShadowToast.getTextOfLatestToast());
        tap(item(grid, 0));
        assertEquals("7下一步", right(select).getText().toString());
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.iv_select).getVisibility());
        // Deselecting item 0 clears only its mark and leaves the other selections in place.
        assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.iv_select).getVisibility());

        tap(right(select));
        // Without RECORD_AUDIO, easypermissions opens its settings dialog holder instead of moving
        // on to recording.
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        shadowOf(select.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(right(select));
        Intent record = shadowOf(select).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("c1", record.getStringExtra("courseid"));
        List<PictureList> chosen = (List<PictureList>) record.getSerializableExtra("path");
        // Items 1 to 7 stay selected in tap order, so the first chosen picture is p1.
        assertEquals(7, chosen.size());
        assertEquals("p1.jpg", new File(chosen.get(0).getPath()).getName());
    }

    @Test
    public void aNewPhotoFromTheCameraIsSelectedAndACancelledOneLeavesNoFile() throws Exception {
        // The host keeps public folders apart from external storage, and the provider its roots
        // across tests; on a device both are one storage.
        ShadowEnvironment.setExternalStorageDirectory(SelectPicture_Presenter.cameraFolder().getParentFile().getParentFile().toPath());
        // FileProvider caches each authority's roots in this static map, and clearing it makes the
        // roots be read again against the new storage root.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        photo("old.jpg", 1000);
        SelectPictureActivity select = open();
        shadowOf(select.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tap(right(select));
        // With permission granted but nothing selected, the next step starts no activity.
        assertNull(shadowOf(select).getNextStartedActivity());
        tap(select.findViewById(R.id.iv_select_picture));
        Intent create = shadowOf(select).getNextStartedActivity();
        assertEquals(CreatePictureActivity.class.getName(), create.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(CreatePictureActivity.class, create).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        // CreatePictureActivity asks the camera at once, giving the output location in
        // EXTRA_OUTPUT.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the photo where it was told to.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The last path segment of the output is the file name; the current time makes this the
        // newest photo.
        photo(output.getLastPathSegment(), System.currentTimeMillis());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // CreatePictureActivity's own result is handed back to the picture screen as its reply to
        // the request that opened it.
        shadowOf(select).receiveResult(create, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("1下一步", right(select).getText().toString());
        RecyclerView grid = select.findViewById(R.id.select_picture);
        // old.jpg (time 1000) sorts first, so the new photo is item 1, and it arrives already
        // selected.
        assertEquals(View.VISIBLE, item(grid, 1).findViewById(R.id.iv_select).getVisibility());

        Activity cancelled = Robolectric.buildActivity(CreatePictureActivity.class, create).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // The folder still holds only old.jpg and the kept photo, so the cancelled capture added
        // no file.
        assertEquals(2, SelectPicture_Presenter.cameraFolder().list().length);
    }

    private static SelectPictureActivity open() {
        Intent intent = new Intent().putExtra("courseid", "c1").putExtra("business", "b1").putExtra("userid", "u1");
        return Robolectric.buildActivity(SelectPictureActivity.class, intent).setup().get();
    }

    private static void photo(String name, long time) throws Exception {
        File file = new File(SelectPicture_Presenter.cameraFolder(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The modification time is what orders the grid.
        file.setLastModified(time);
    }

    private static View item(RecyclerView grid, int position) {
        // Idling first lets the grid lay out, since findViewHolderForAdapterPosition finds only
        // items that have been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView right(Activity activity) {
        return activity.findViewById(R.id.right_text);
    }
}
