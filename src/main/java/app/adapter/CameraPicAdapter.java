/*
 * Shows a list of camera images in swipeable RecyclerView rows, each row loading its picture from
 * the image's URL through the shared Universal Image Loader instance. The adapter reads and edits
 * the list object it was given, so removeItem and setImages change the caller's list too. Row taps
 * go to CameraItemListener.onItemClick. The swipe-revealed delete button asks onItemLongClick
 * first and removes the row only when that returns true. setImages replaces the backing list and
 * orders it newest first by timestamp.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.obvetec.app.R;
import com.obvetec.app.entity.ScCameraImages;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPicAdapter extends BaseSwipeAdapter
{

    private List<ScCameraImages> images;
    private Context context;
    private CameraItemListener listener;


    ImageLoader imageLoader;
    /**
     * Pictures are cached in memory and on disk, decoded as RGB_565 (two bytes per pixel, no
     * alpha) and scaled exactly to the target view.
     */
    private DisplayImageOptions options;

    public CameraPicAdapter(List<ScCameraImages> images, Context context, CameraItemListener listener) {
        this.listener = listener;
        this.images = images;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Holds the picture view, a gallery icon and the delete button; the swipe layout comes from
     * the base holder.
     */
    public static class CameraPicViewHolder extends BaseSwipeableViewHolder
    {

        ImageView picture;
        ImageView galleryIcon;
        public Button deleteButton;

        public CameraPicViewHolder(View view)
        {

            super(view);
            picture = (ImageView) view.findViewById(R.id.ivCameraPic);
            galleryIcon = (ImageView) view.findViewById(R.id.ivShowInGallery);
            deleteButton = (Button)itemView.findViewById(R.id.delete);
        }
    }

    /**
     * Both callbacks get the adapter position at click time, and onItemLongClick's return value
     * decides whether a delete goes ahead.
     */
    public interface CameraItemListener
    {

        public void onItemClick(View clickedView, int pos);
        public boolean onItemLongClick(View clickedView, int pos);

    }

    /**
     * 删除指定项
     */
    public void removeItem(int position) {
            // The entry leaves the list before notifyItemRemoved, so getItemCount already matches
            // when the notification runs. A position outside the list throws
            // IndexOutOfBoundsException.
            images.remove(position);
            closeItem(position);
            notifyItemRemoved(position);
    }

    public CameraPicViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {

        View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_camera_pic ,
                parent , false);
        final CameraPicViewHolder holder = new CameraPicViewHolder(view);
        SwipeLayout sl = holder.swipeLayout;
        sl.setDragEdge(SwipeLayout.DragEdge.Right);
        sl.setShowMode(SwipeLayout.ShowMode.PullOut);
        sl.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int position = holder.getAdapterPosition();
                // A holder that is no longer bound reports NO_POSITION and is ignored, so the
                // listener is asked only about a real position. The row is removed only when the
                // listener answers true.
                if (position != RecyclerView.NO_POSITION && listener.onItemLongClick(v, position)) {
                    removeItem(position);
                }

            }
        });

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {

                // Reading the position at click time means earlier insertions or removals are
                // already taken into account.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }

        });
        return holder;

    }

    public void bindViewHolder(CameraPicViewHolder holder, int position)
    {

        super.onBindViewHolder(holder, position);
        ScCameraImages image = images.get(position);
        // A null entry skips the request, so the recycled view keeps whatever image it last
        // showed.
        if (image != null) {
            imageLoader.displayImage(image.getImageUrl(), holder.picture, options);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

        bindViewHolder ((CameraPicViewHolder) holder , position);
    }

    @Override
    public void onBindViewHolder(BaseSwipeableViewHolder holder, int position)
    {

        bindViewHolder ((CameraPicViewHolder) holder , position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        return createItemViewHolder (parent , viewType);
    }

    @Override
    public long getItemId(int position)
    {

        // Ids are just positions, so an item's id changes when a row above it is removed.
        return position;
    }

    public ScCameraImages getImage(int position){
        // Returns null when the list is null or the position is not below its size, for example
        // size 3 and position 3.
        if(images != null){
            if(images.size() > position) {
                return images.get(position);
            }
        }
        return null;
    }

    public void setImages(List<ScCameraImages> images) {
        // The previous list is emptied in place before it is dropped, so anything else holding
        // that list also sees it empty. The new list is then sorted in place.
        if(this.images != null){
            this.images.clear();
        }
        this.images = images;

        // newest first
        Collections.sort(this.images, new Comparator<ScCameraImages>() {
            @Override
            public int compare(ScCameraImages lhs, ScCameraImages rhs) {
                // Sorts by timestamp in descending order: lhs 9 and rhs 5 give -1, so the newer
                // image comes first. Collections.sort is stable, so equal timestamps keep their
                // order.
                if(lhs.getTimestamp() > rhs.getTimestamp()){
                    return -1;
                }else if(lhs.getTimestamp() < rhs.getTimestamp()){
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    public List<ScCameraImages> getImages() {
        return images;
    }
}
