package aaaaaaaaa.cyber.asdcca.pingmaster.speetesta;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A TextView that counts its number up (or down) from one value to another: setNum(from, to),
 * then run() on the UI thread animates it over setDuration ms, shown with setDecimalPlace
 * decimals. Text set from outside ends a running count, so it is not overwritten.
 */
public class RiserNumb extends TextView {

    private int decimalPlace = 0;
    private long duration = 1000;
    private float from = 0;
    private float to = 0;
    private ValueAnimator animator;
    private boolean counting = false;

    public RiserNumb(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecimalPlace(int decimalPlace) {
        this.decimalPlace = decimalPlace;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNum(float from, float to) {
        this.from = from;
        this.to = to;
    }

    public void run() {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((Float) animation.getAnimatedValue());
            }
        });
        show(from);
        animator.start();
    }

    private void show(float value) {
        counting = true;
        setText(String.format(Locale.getDefault(), "%." + decimalPlace + "f", value));
        counting = false;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!counting && animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        super.setText(text, type);
    }
}
