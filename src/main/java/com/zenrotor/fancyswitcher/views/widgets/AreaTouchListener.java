package com.zenrotor.fancyswitcher.views.widgets;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Touch handler for the area. A view at the top edge resizes the area from the top. An ImageView
 * lower down resizes it from the bottom. Any other view drags the whole area.
 */
class AreaTouchListener implements View.OnTouchListener {
    final FloatingArea outer;
    private int startHeight;
    private float areaStartY;
    private float touchStartRawY;
    private float viewStartY;

    private boolean atTop;

    private boolean dragsArea;

    AreaTouchListener(FloatingArea floatingArea) {
        this.outer = floatingArea;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float rawY = motionEvent.getRawY();
        // Recomputed on every event, so the role follows where the view is now.
        this.atTop = view.getTop() == 0;
        this.dragsArea = (!atTop && !(view instanceof ImageView));
        switch (motionEvent.getAction()) {
            // On ACTION_DOWN the start touch, view, area position and area height are recorded.
            case MotionEvent.ACTION_DOWN:
                this.touchStartRawY = rawY;
                this.viewStartY = view.getY();
                this.areaStartY = outer.holderLayout.getY();
                this.startHeight = outer.swipeArea.getLayoutParams().height;
                if (this.atTop) {
                    this.areaStartY = outer.holderLayout.getY();
                    break;
                }
                break;
            // Up, cancel and other actions are consumed without further change.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = rawY - this.touchStartRawY;
                // The area's y is clamped to [-holderHeight, screenHeight - height + holderHeight]. Example:
                // holderHeight 10, screenHeight 1000 and height 300 allow -10 to 710.
                float clampedY = Math.min(Math.max(-outer.holderHeight, this.areaStartY + dy), (outer.screenHeight - outer.holderLayout.getHeight()) + outer.holderHeight);
                if (dragsArea) {
                    outer.holderLayout.setY(clampedY);
                    break;
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) outer.swipeArea.getLayoutParams();
                    if (atTop) {
                        // Dragging the top edge down shrinks the area. Example: start 300 and dy =
                        // 40 gives 260, and the area moves down with the finger.
                        layoutParams.height = outer.clampToScreen((int) (startHeight - dy));
                        outer.holderLayout.setY(clampedY);
                    } else {
                        layoutParams.height = outer.clampToScreen((int) (startHeight + dy));
                        if (layoutParams.height <= 0) {
                            // Once a bottom resize has collapsed the area, the area follows the
                            // finger instead, but never above -holderHeight.
                            outer.holderLayout.setY(Math.max(-outer.holderHeight, dy + areaStartY + startHeight));
                        }
                    }
                    outer.swipeArea.setLayoutParams(layoutParams);
                    // once the area is collapsed, restart the gesture from the current point
                    if (layoutParams.height <= 0) {
                        motionEvent.setAction(MotionEvent.ACTION_DOWN);
                        onTouch(view, motionEvent);
                        break;
                    }
                }
                break;
        }
        return true;
    }
}
