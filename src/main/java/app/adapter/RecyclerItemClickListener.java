package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row taps of a RecyclerView: a tap on a row calls back with the row's view and adapter position.
 * Touches are not consumed, so swiping and the row's own buttons still get them.
 */
public class RecyclerItemClickListener {

    public static class ItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {

        public interface ItemClickCallback {
            void onItemClick(View view, int position);
        }

        private final ItemClickCallback callback;
        private final GestureDetector tapDetector;

        public ItemTouchListener(Context context, ItemClickCallback callback) {
            this.callback = callback;
            tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Only a completed single tap counts; scrolls and long presses report false.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The row under the touch point; touches between rows call nothing.
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null && tapDetector.onTouchEvent(e)) {
                // The position may be RecyclerView.NO_POSITION, which is -1, for a row being
                // removed.
                callback.onItemClick(child, view.getChildAdapterPosition(child));
            }
            return false;
        }
    }
}
