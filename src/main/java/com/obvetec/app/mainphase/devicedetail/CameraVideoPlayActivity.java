/*
 * Lists recorded clips and plays the one tapped. onCreate reads the two folder paths from the
 * Intent, filters and sorts the clip files into videos, then builds one adapter row per clip in
 * the same order. Because the order matches, onItemClick can use the adapter position directly as
 * an index into videos. A single VideoView with a MediaController plays whichever clip was tapped
 * last.
 */
package com.obvetec.app.mainphase.devicedetail;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SimpleAdapter;
import android.widget.VideoView;

import com.obvetec.app.R;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera's recordings: the .mp4 files of the "video_path" folder, newest first, each with the
 * thumbnail of the same name in the "video_thumb_path" folder; a tap plays it.
 */
public class CameraVideoPlayActivity extends ScBaseActivityWithPopupAcb implements AdapterView.OnItemClickListener {

    /**
     * Filled only in onCreate and kept in adapter-row order, so a list position selects the same
     * file.
     */
    private final List<File> videos = new ArrayList<File>();
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.camera_play_activity_videos);
        setHomeUpEnabled(true);
        setContentView(R.layout.activity_camera_video_play);

        String videoDir = getIntent().getStringExtra("video_path");
        String thumbDir = getIntent().getStringExtra("video_thumb_path");
        // listFiles returns null for a missing or unreadable folder, and a missing extra also
        // yields null; either way the list stays empty.
        File[] files = videoDir == null ? null : new File(videoDir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".mp4");
            }
        });
        if (files != null) {
            // File's natural order compares paths as strings, so the reversed sort puts
            // cam_200.mp4 before cam_100.mp4 when the names share a camera id and digit count.
            videos.addAll(Arrays.asList(files));
            // names are <camera id>_<start time in ms>
            Collections.sort(videos, Collections.reverseOrder());
        }

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (File video : videos) {
            // Strips the four-character ".mp4" suffix, so "cam_100.mp4" becomes "cam_100" and its
            // thumbnail is cam_100.jpg.
            String name = video.getName().substring(0, video.getName().length() - ".mp4".length());
            Map<String, String> row = new HashMap<String, String>();
            row.put("name", name);
            // If thumbDir is null, File(null, child) resolves to the bare relative file name.
            row.put("thumb", new File(thumbDir, name + ".jpg").getPath());
            rows.add(row);
        }
        ListView list = (ListView) findViewById(R.id.lvVideos);
        // The from and to arrays pair by index: "thumb" goes to ivVideoThumb and "name" goes to
        // tvVideoName. SimpleAdapter passes a non-numeric string for an ImageView to setImageURI.
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.item_camera_video,
                new String[]{"thumb", "name"}, new int[]{R.id.ivVideoThumb, R.id.tvVideoName}));
        list.setOnItemClickListener(this);

        videoView = (VideoView) findViewById(R.id.vvVideo);
        // Provides play, pause and seek controls for whatever clip the view is showing.
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Made visible on every tap, whatever state the layout gave it.
        videoView.setVisibility(View.VISIBLE);
        // Setting a new path replaces the clip already playing, so only one plays at a time.
        videoView.setVideoPath(videos.get(position).getPath());
        videoView.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar's up arrow behaves the same as the back key.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
