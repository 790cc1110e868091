package zendevia.org.twapp;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's layout width and height from their size at construction to factor
 * times that size over the animation's duration.
 */
public class ResizeAnimation extends Animation {

    private View view;
    private int startWidth;
    private int startHeight;
    private float factor;

    public ResizeAnimation(View v, float factor) {
        view = v;
        this.factor = factor;
        startWidth = v.getLayoutParams().width;
        startHeight = v.getLayoutParams().height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float scale = 1 + (factor - 1) * interpolatedTime;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = Math.round(startWidth * scale);
        lp.height = Math.round(startHeight * scale);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
