/*
 * Extends HorizontalScrollView to forward each scroll change to a single listener and to report
 * when scrolling ends. Every scroll change and every finger lift pushes endScroll back by
 * END_DELAY ms, so a fling's stream of changes yields one end report, sent 100 ms after its last
 * change. The report is dropped if a finger is still down at that moment.
 */
package zendevia.org.twapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that passes scroll changes on, and tells its listener once scrolling
 * has stopped (no change for END_DELAY ms and no finger down), so the screens can snap to a page.
 */
public class horizontalPageScroll extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChanged(horizontalPageScroll scrollView, int x, int y, int oldx, int oldy);
        void onEndScroll(horizontalPageScroll scrollView);
    }

    private static final int END_DELAY = 100;

    private OnScrollListener scrollListener = null;
    private boolean touching = false;

    private Runnable endScroll = new Runnable() {
        public void run() {
            // A finger still down means a drag is in progress, so no end is reported here; lifting
            // the finger schedules a new check.
            if (!touching && scrollListener != null)
                scrollListener.onEndScroll(horizontalPageScroll.this);
        }
    };

    public horizontalPageScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null)
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        // Removing the pending callback first keeps at most one endScroll queued at a time.
        removeCallbacks(endScroll);
        postDelayed(endScroll, END_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // touching is true for down and move events and false for up or cancel. A lift schedules
        // the end check even when no scroll follows it, as with a plain tap.
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!touching) {
            removeCallbacks(endScroll);
            postDelayed(endScroll, END_DELAY);
        }
        return super.onTouchEvent(ev);
    }
}
