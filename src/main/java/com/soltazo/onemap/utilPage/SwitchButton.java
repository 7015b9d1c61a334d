/*
 * Draws an on/off switch as a rounded track with a round thumb. The checked flag drives both the
 * colours and the thumb position. User taps reach performClick, which flips the state and then
 * notifies the listener. Calls to setChecked or toggle from code only redraw.
 */
package com.soltazo.onemap.utilPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.soltazo.onemap.R;

/**
 * On/off switch drawn as a track with a thumb. A tap by the user toggles it and reports the new
 * state to the listener; setChecked only changes the state and reports nothing.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without clickable, the base View would not turn taps into performClick calls, so the
        // switch would never toggle by touch.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the redraw when the state is unchanged; repeated setChecked(true) calls do
        // nothing.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggles first so the listener receives the new state; super.performClick then runs any
        // OnClickListener and returns whether one handled the click.
        toggle();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The preferred size is 48 by 28 dp, which is 96 by 56 px at density 2. resolveSize still
        // honours exact or at-most sizes from the parent.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float radius = h / 2;
        track.set(0, 0, getWidth(), h);
        // With radius at half the height, the rounded rect becomes a pill. A disabled switch uses
        // alpha 110 for the track only, because the later setColor call replaces the alpha for the
        // thumb.
        paint.setColor(ContextCompat.getColor(getContext(), checked ? R.color.switch_button_on : R.color.switch_button_off));
        paint.setAlpha(isEnabled() ? 255 : 110);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.switch_button_thumb));
        // For a 96 by 56 px view, the radius is 28, so the thumb centre sits at x 28 when off and
        // x 68 when on, with a drawn radius of 25 leaving a 3 px rim.
        float cx = checked ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - 3, paint);
    }
}
