package com.obvetec.app.mainphase.devicedetail.camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScCameraImages;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapter.CameraPicAdapter;
import app.gateway.CameraImage;
import app.gateway.ImageBatch;
import app.manager.DeviceManager;
import app.manager.ResultCallback;

/**
 * The pictures of one camera (extra cameraUuid) that the cloud keeps: the stored list first, then
 * the cloud's list, which replaces it in the store. A click opens a picture; delete removes it in
 * the cloud and then in the store. The live view also hands the folder of its own snapshots
 * (extra path): they are listed after the cloud's and deleted as files.
 */
public class CameraPicturesViewActivity extends ScBaseActivityWithPopupAcb implements CameraPicAdapter.CameraItemListener {

    private String cameraUuid;
    private String gatewayUuid;
    private CameraPicAdapter adapter;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_pictures);
        setTitleResource(R.string.camera_pictures_title);
        setHomeUpEnabled(true);

        cameraUuid = getIntent().getStringExtra("cameraUuid");
        gatewayUuid = Utils.getGatewayUuid(this);
        path = getIntent().getStringExtra("path");

        adapter = new CameraPicAdapter(new ArrayList<ScCameraImages>(), this, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.rvCameraPictures);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        showStoredPictures();

        // The stored list is already showing when this is sent, so a failed query leaves it on
        // screen as it was.
        DeviceManager.getInstance(this).queryCameraImages(gatewayUuid, cameraUuid, 0, Integer.MAX_VALUE,
                new ResultCallback<ImageBatch>() {
                    @Override
                    public void onSuccess(ImageBatch batch) {
                        // This camera's stored rows are removed before the reply is merged, so a
                        // picture gone from the cloud also leaves the store, and an empty reply
                        // empties the list.
                        DbHelper.deleteCameraImagesByGatewayAndCamera(gatewayUuid, cameraUuid);
                        for (CameraImage image : batch.getImages()) {
                            // The reply leaves both ids empty.
                            image.setGatewayUuid(gatewayUuid);
                            image.setCameraUuid(cameraUuid);
                            DbHelper.mergeLocalCameraImagesWithServer(image);
                        }
                        // The list is read back from the store, so the rows shown are the stored
                        // form of the reply.
                        showStoredPictures();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Toast.makeText(CameraPicturesViewActivity.this, R.string.camera_pictures_load_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showStoredPictures() {
        // Stored rows come first and the folder's snapshots follow, in the order listFiles gives.
        List<ScCameraImages> images = DbHelper.getCameraImagesByCamera(cameraUuid);
        // No path extra, or a path that listFiles cannot read as a folder, gives null, and then
        // only the stored rows show.
        File[] photos = path == null ? null : new File(path).listFiles();
        if (photos != null) {
            for (File photo : photos) {
                // The match is case-sensitive, so a name ending in ".JPG" is not listed.
                if (photo.getName().endsWith(".jpg")) {
                    // A snapshot of the live view: no image key, its file as the address.
                    ScCameraImages local = new ScCameraImages();
                    // The null image key marks the row as a local file, and onItemLongClick relies
                    // on it to delete the file instead of calling the cloud.
                    local.copyImageInfoFromSDKCameraImages(new CameraImage(gatewayUuid, cameraUuid, null,
                            Uri.fromFile(photo).toString(), photo.lastModified()));
                    images.add(local);
                }
            }
        }
        adapter.setImages(images);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View clickedView, int pos) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(adapter.getImage(pos).getImageUrl()), "image/*");
        startActivity(intent);
    }

    /**
     * The delete button: the row leaves the list at once; a failed delete brings the stored list
     * back.
     */
    @Override
    public boolean onItemLongClick(View clickedView, int pos) {
        final String imageKey = adapter.getImage(pos).getImageKey();
        if (imageKey == null) {
            // The file path is taken back from the file URI built in showStoredPictures, and
            // nothing is sent to the cloud.
            new File(Uri.parse(adapter.getImage(pos).getImageUrl()).getPath()).delete();
            return true;
        }
        ArrayList<String> keys = new ArrayList<>();
        keys.add(imageKey);
        // The count sent is also the number of keys that the frame writes.
        DeviceManager.getInstance(this).deleteCameraImages(gatewayUuid, cameraUuid, keys.size(), keys,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Only the stored row is removed here; the adapter's list is not read
                        // again.
                        DbHelper.deleteCameraImage(imageKey);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Toast.makeText(CameraPicturesViewActivity.this, R.string.camera_pictures_delete_fail,
                                Toast.LENGTH_SHORT).show();
                        // The store still holds the row after a failed delete, so rereading it
                        // brings the row back.
                        showStoredPictures();
                    }
                });
        // True consumes the long click, so no plain click follows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
