package app.gateway;

import java.util.ArrayList;

/**
 * One reply's camera images: how many the camera has in all, how many this reply returns, and the
 * images; the counts are stored as passed and never checked against the list.
 */
public class ImageBatch {
    private long totalCount;
    private long returnedCount;
    ArrayList<CameraImage> images;

    public ImageBatch(long totalCount, long returnedCount, ArrayList<CameraImage> images) {
        this.totalCount = totalCount;
        this.returnedCount = returnedCount;
        this.images = images;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getReturnedCount() {
        return returnedCount;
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
