package app.gateway;

import java.util.ArrayList;

/**
 * Groups the images for one startTime to endTime span; the bounds are stored as passed and never
 * checked against each other.
 */
public class ImageBatch {
    private long startTime;
    private long endTime;
    ArrayList<CameraImage> images;

    public ImageBatch(long startTime, long endTime, ArrayList<CameraImage> images) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.images = images;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the same list that addImage appends to, so changes made by callers show up here.
     */
    public ArrayList<CameraImage> getImages() {
        return images;
    }

    /**
     * A batch built with a null list silently drops every added image.
     */
    public void addImage(CameraImage image) {
        if(images!=null) {
            images.add(image);
        }
    }
}
