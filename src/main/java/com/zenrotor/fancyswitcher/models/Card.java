package com.zenrotor.fancyswitcher.models;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.zenrotor.fancyswitcher.R;

/**
 * Represents a card.  Handles bounds and touch interactions.
 *
 */
public class Card extends FrameLayout {

    // package of app this card represents.
    private String packageName;

    // position of this card.
    private int position;

    // ordered position of this card.
    private int orderedPosition;

    // bounds onscreen of this view.  to save memory, we'll only allocate when requested
    private Rect bounds;

    // visible at bottom?  if so, how much?
    private int visibleBottom;

    // light shade of the card.
    private float light;

    // alpha of card paint.
    private int paintAlpha;

    // scale factor of the card
    private float scale = 1.0f;

    // whether it can be rendered on the screen
    private boolean atScreen = true;

    // force redraw flag, set to true by default.
    private boolean forceRedraw = true;

    public enum TouchResponse {NONE, CLOSE, LAUNCH};

    public String tag;
    
    public Card(Context context) {
        this(context, null);
    }

    public Card(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Card(Context context, AttributeSet attributeSet, 
                int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Reuses one Rect for every call, so a caller holding the result sees it change on the next
     * call. Coordinates are the card's position in its parent.
     */
    public Rect getBounds() {
        if (bounds == null)
            bounds = new Rect();
        bounds.top = getTop();
        bounds.bottom = getBottom();
        bounds.right = getRight();
        bounds.left = getLeft();
        return bounds;
    }

    // Return if this card contains a touch point
    public final boolean containsPoint(int x, int y) {
        // x and y must be in the parent's coordinates, the same space as getBounds.
        return getBounds().contains(x, y);
    }
    
    /**
     * Setters and Getters
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOrderedPosition() {
        return orderedPosition;
    }

    public void setOrderedPosition(int position) {
        this.orderedPosition = position;
    }

    public float getLight() {
        return light;
    }

    public void setLight(float light) {
        this.light = light;
    }

    public int getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(int alpha) {
        this.paintAlpha = alpha;
    }

    public int getVisibleBottom() {
        return visibleBottom;
    }

    public void setVisibleBottom(int bottom) {
        visibleBottom = bottom;
    }
    
    public float getScale() {
        return scale;
    }
    
    public void setScale(float scale) {
    	this.scale = scale;
    }

    public void setAtScreen(boolean atScreen) {
        this.atScreen = atScreen;
    }

    // return true if this card can be rendered on the screen
    public final boolean isAtScreen() {
        return atScreen;
    }

    public void setForceRedraw(boolean forceRedraw) {
        this.forceRedraw = forceRedraw;
    }

    public final boolean isForceRedraw() {
        return forceRedraw;
    }
    
    public void setPackage(String packageName) {
    	this.packageName = packageName;
    }
    
    public String getPackage() {
    	return packageName;
    }
    
    /**
     * Only CLOSE or LAUNCH comes back from here; every touch outside the scaled close area counts
     * as a launch.
     */
    public final TouchResponse handleTouchEvent(MotionEvent event) {
    	// Moves the touch into the card's own coordinates, assuming the event is in parent
    	// coordinates.
    	int x = (int) event.getX() - getLeft(), y = (int) event.getY() - getTop();
    	TouchResponse result = TouchResponse.LAUNCH;

    	View closeContainer = ButterKnife.findById(this, R.id.close_container);
    	Rect hit = new Rect();
    	// The hit rect is in the card's unscaled layout, so it is scaled to match how the card is
    	// drawn.
    	closeContainer.getHitRect(hit);
    	// Compound assignment truncates back to int, e.g. scale 0.5 turns a rect of 100,0,200,50
    	// into 50,0,100,25.
    	hit.left *= scale;
    	hit.top *= scale;
    	hit.right *= scale;
    	hit.bottom *= scale;
    	
    	if (hit.contains(x, y)) {
    		result = TouchResponse.CLOSE;
    	}
		return result;
    }
}
