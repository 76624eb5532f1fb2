/*
 * Fetches the course option lists and saves courses over HTTP. Every request runs on one worker
 * thread shared by all presenters, so requests run one at a time in the order made, and each
 * answer is posted back to the main thread before the view sees it. requestList turns a JSON array
 * of objects with "id" and "name" into typed entries. SaveData uploads a local cover and then
 * posts the course as a form. Both go through http, which turns an error status into an
 * IOException.
 */
package com.brivotro.digitization.ui.unnamedcourse.presenter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brivotro.digitization.APP;
import com.brivotro.digitization.R;
import com.brivotro.digitization.bean.FaceTtoPost;
import com.brivotro.digitization.bean.UnnamedCourse;
import com.brivotro.digitization.ui.unnamedcourse.view.UnnamedCourse_View;
import com.brivotro.digitization.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * Talks to the course server (R.string.server_url) off the main thread and answers the view on it.
 */
public class UnnamedCourse_Presenter {
    /**
     * Static, so a save queued behind list requests from another screen waits for them to finish.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UnnamedCourse_View view;

    public UnnamedCourse_Presenter(UnnamedCourse_View view) {
        this.view = view;
    }

    /**
     * Uri.encode escapes the value, e.g. business "a b&c" becomes "a%20b%26c", so it cannot break
     * the query.
     */
    public void requestCourseClassificationData(String business) {
        requestList("classifications?business=" + Uri.encode(business), UnnamedCourse::new,
                view::requestCourseClassificationSuccess);
    }

    /**
     * Both values are escaped the same way; the levels asked for are those of one classification.
     */
    public void requestCourseLevelData(String business, String classificationId) {
        requestList("levels?business=" + Uri.encode(business) + "&classification=" + Uri.encode(classificationId),
                UnnamedCourse::new, view::requestCourseLevelSuccess);
    }

    public void requestCourseLabelData(String levelId) {
        requestList("labels?level=" + Uri.encode(levelId), UnnamedCourse::new, view::requestCourseLabelSuccess);
    }

    /**
     * Using FaceTtoPost::new as the factory makes the list typed for requestFaceTtoPostSuccess.
     */
    public void requestFaceTtoPostData(String business) {
        requestList("posts?business=" + Uri.encode(business), FaceTtoPost::new, view::requestFaceTtoPostSuccess);
    }

    /**
     * Creates the course (empty id) or updates it; a cover that is a local file is uploaded first,
     * any other is the server's own reference and goes as it is.
     */
    public void SaveData(int complete, String id, String business, String coursename, String path, String training,
                         String course_level, String course_label, String introduction, String target, String post,
                         String starttime, String endtime, String userid) {
        worker.execute(() -> {
            try {
                // A null path stays null here and is sent as an empty string below.
                String file = path;
                // Only an existing regular file is uploaded; the "file" value of the upload's
                // answer replaces the path in the form.
                if (path != null && new File(path).isFile()) {
                    file = new JSONObject(http("upload", Files.readAllBytes(new File(path).toPath()),
                            "application/octet-stream")).getString("file");
                }
                Uri.Builder form = new Uri.Builder();
                // Names and values alternate, so the loop takes pairs: index i is the name and i +
                // 1 its value.
                String[] fields = {"id", id, "business", business, "coursename", coursename, "file", file,
                        "training", training, "course_level", course_level, "course_label", course_label,
                        "introduction", introduction, "target", target, "post", post, "starttime", starttime,
                        "endtime", endtime, "userid", userid};
                for (int i = 0; i < fields.length; i += 2) {
                    form.appendQueryParameter(fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
                }
                // E.g. coursename "A&B" is sent as coursename=A%26B.
                String answer = http("course", form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8),
                        "application/x-www-form-urlencoded");
                // The answer must be a JSON object with "id"; a missing key throws and ends in the
                // failure branch.
                String courseid = new JSONObject(answer).getString("id");
                handler.post(() -> view.setCourseid(complete, courseid));
            } catch (Exception e) {
                handler.post(() -> {
                    view.dismiss();
                    ToastUtil.show(APP.GCONTEXT, "保存失败：" + e.getMessage());
                });
            }
        });
    }

    /**
     * item builds one entry from an id and a name; done gets the list on the main thread, or null
     * after a failure.
     */
    private <T> void requestList(String path, BiFunction<String, String, T> item, Consumer<List<T>> done) {
        worker.execute(() -> {
            try {
                JSONArray array = new JSONArray(http(path, null, null));
                List<T> list = new ArrayList<>();
                // An empty array gives an empty list, not null.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // getString throws when an object lacks "id" or "name", and that fails the
                    // whole list.
                    list.add(item.apply(object.getString("id"), object.getString("name")));
                }
                handler.post(() -> done.accept(list));
            } catch (Exception e) {
                handler.post(() -> {
                    ToastUtil.show(APP.GCONTEXT, "加载失败：" + e.getMessage());
                    done.accept(null);
                });
            }
        });
    }

    /**
     * A GET, or a POST of body when there is one; the answer's text, or an IOException with the
     * server's reason.
     */
    private static String http(String path, byte[] body, String type) throws IOException {
        // path is appended as it stands, so server_url must end where a path can follow.
        HttpURLConnection connection = (HttpURLConnection) new URL(APP.GCONTEXT.getString(R.string.server_url) + path)
                .openConnection();
        // Ten seconds each to connect and to read, after which a SocketTimeoutException is thrown.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (body != null) {
            // With output enabled, HttpURLConnection sends a POST; without a body the request
            // stays a GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        int code = connection.getResponseCode();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Error statuses carry their text on the error stream, which can be null. The loop's null
        // check covers that case, and try-with-resources skips closing a null resource.
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 whatever charset the response declares.
        String answer = text.toString("UTF-8");
        if (code >= 400) {
            // E.g. a 404 with an empty body throws "HTTP 404", while a 500 with a body throws that
            // body's text.
            throw new IOException(answer.isEmpty() ? "HTTP " + code : answer);
        }
        return answer;
    }
}
