/*
 * Shows recent tasks as a vertically stacked deck of cards that the user can scroll, tap,
 * long-press and swipe away. setViews gets task data from AppTools and builds one Card per task on
 * a thread pool. It waits for all of them and keeps them in the cards list, never adding them with
 * addView; getChildAt and getChildCount are overridden to expose that list. Each dispatchDraw
 * derives every card's bounds, scale, alpha and light from currentScroll, marks which cards show,
 * then draws their cached bitmaps and gradient shadows. A GestureDetector moves state between
 * IDLE, SCROLLING and SWIPING, while ScrollerRunnable animates currentScroll and ProxyAnimator
 * animates a card's translationX.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.OverScroller;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.controllers.ThumbnailReceiverService;
import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;
import com.zenrotor.fancyswitcher.models.Card;
import com.zenrotor.fancyswitcher.models.interfaces.IThumbView;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.TraceLog;
import com.zenrotor.fancyswitcher.views.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Implements AnimatorUpdateListener so ProxyAnimator can register it and force a redraw on every
 * animation frame. The GestureDetector callbacks drive scrolling and swiping, and IThumbView lets
 * MainActivity hand over the intents and itself as the OnItemListener.
 */
public class CardView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener,
        GestureDetector.OnGestureListener, IThumbView {
    private final String className = getClass().getSimpleName();
    /*
     * 1. Added and delete items
     * 2. Scrolling up / down
     * 3. Drawing canvas
     */
    LayoutInflater inflater;
    /**
     * Cards in list order; list index i maps to stacked tag getChildCount() - 1 - i through
     * invertIndex. An element may be null if its loader failed.
     */
    ArrayList cards;
    /**
     * Filled by each AsyncAppLoader at its own index, so setViews can copy the cards in task order
     * whatever order the loaders finish in.
     */
    Card[] loadedCards;

    int dividerSize;
    /**
     * Top of stacked tag 0 before any scroll offset is added; each later tag starts stackOffset
     * pixels lower.
     */
    private int startingPoint;
    private int stackOffset;

    private GestureDetector gestureDetector;

    /* Center of widget */
    private int centerY;
    private int centerX;

    private Matrix matrix;
    private Camera camera;
    private Paint paint;
    private Paint shadowPaint;

    private VelocityTracker velocityTracker;
    /**
     * Paging touch slop in pixels; accumulated movement must pass it before a gesture counts as a
     * scroll or a swipe.
     */
    private int touchSlop;
    /**
     * Accumulated detector distances since onDown, used only while state is IDLE to classify the
     * gesture.
     */
    private int scrollDistanceY;
    private int scrollDistanceX;
    /**
     * Finger x when the swipe began, so the card's translation is measured from there rather than
     * from the down point.
     */
    private int swipeStartX;

    int cardWidth;
    int cardHeight;

    int thumbnailWidth;
    int thumbnailHeight;

    boolean snapping;
    /**
     * Vertical scroll offset in pixels. It rests between minScrollY and maxScrollY; scrollBy may
     * push it past either bound, and release or fling brings it back.
     */
    float currentScroll;
    int minScrollY;
    int maxScrollY;
    private boolean reverseScrolling;
    private int maxDropShadow;
    /**
     * Set at construction and by every setViews; dispatchDraw then recomputes the centre and
     * scroll bounds, which depend on the view size and the card count.
     */
    private boolean needsInit;
    private ScrollerRunnable scroller;
    State state;
    /**
     * True while closeApplications is swiping cards out one after another; removeSwipedCard then
     * leaves tasks alone and holds back the listener.
     */
    boolean closingAll;
    /**
     * Card being swiped, chosen in onScroll or passed to swipeCard; dispatchDraw closes the gap
     * below it as it moves sideways.
     */
    Card activeCard;
    OnItemListener listener;
    /**
     * RecentTaskInfo list from AppTools.loadAppList, in the same order as cards, so a list index
     * selects the same task in both.
     */
    ArrayList tasks;

    /**
     * Bitmaps keyed by card.tag (the app name), read in drawCards; entries are written only when
     * useCache is true.
     */
    private HashMap thumbnailCache;
    private boolean useCache;

    SharedPreferences prefs;

    /**
     * IDLE until movement passes touchSlop; SCROLLING after vertical movement; SWIPING after fast
     * horizontal movement over a card, or when swipeCard is called.
     */
    private enum State {
        IDLE, SWIPING, SCROLLING
    }

    /* ViewGroup overrides */

    @Override
    public View getChildAt(int index) {
        // Returning cards from the list lets RelativeLayout's measure and layout passes reach the
        // cards, which are never attached with addView; an out-of-range index gives null.
        return getCard(index);
    }

    public CardView(Context context) {
        super(context);
        initialize();
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Thumbnail size percentage; for example the default 100 gives fRatio 1.0, and 80 gives
        // 0.8.
        int ratio = prefs.getInt("pref_key_thumb_ratio", 100);
        float fRatio = ratio / 100.f;

        this.reverseScrolling = prefs.getBoolean("pref_key_scrolling_reverse", false);
        this.useCache = false;

        this.matrix     = new Matrix();
        this.camera     = new Camera();
        this.paint      = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.shadowPaint = new Paint();
        this.cards   = new ArrayList<Card>();

        this.gestureDetector = new GestureDetector(getContext(), this);

        int scrollVel = prefs.getInt("pref_key_scroll_velocity", getResources().getInteger(R.integer.pref_default_scroll_velocity));
        float scrollVelFactor = scrollVel / 100.f;
        // The friction factor is 2.1 minus the setting divided by 100. A setting of 100 gives 1.1
        // times the platform friction and 150 gives 0.6 times, so higher settings make flings
        // travel farther.
        this.scroller = new ScrollerRunnable((2.1f - scrollVelFactor) * ViewConfiguration.getScrollFriction());

        // Thumbnails are the system thumbnail size scaled by 1.5 and by the ratio; the card is
        // that width and that height plus the header.
        this.thumbnailHeight  = (int) (fRatio * 1.5f * Resources.getSystem().getDimension(android.R.dimen.thumbnail_height));
        this.thumbnailWidth   = (int) (fRatio * 1.5f * Resources.getSystem().getDimension(android.R.dimen.thumbnail_width));
        this.startingPoint    = (int) getResources().getDimension(R.dimen.cardview_startingpoint);
        this.cardWidth        = thumbnailWidth;
        this.cardHeight       = (int) getResources().getDimension(R.dimen.cardview_header_height) + thumbnailHeight;
        this.dividerSize      = (int) getResources().getDimension(R.dimen.cardview_divider_size);
        this.stackOffset      = (int) getResources().getDimension(R.dimen.cardview_stack_offset);
        this.maxDropShadow    = (int) getResources().getDimension(R.dimen.cardview_max_dropshadow);

        this.needsInit  = true;
        this.touchSlop  = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
        this.state      = State.IDLE;

        this.thumbnailCache = new HashMap<String, Bitmap>();


        // A hardware layer keeps the per-frame bitmap drawing of dispatchDraw on the GPU.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Clears cards and tasks, recycles each cached bitmap, then drops the map, since recycled
     * bitmaps cannot be drawn again.
     */
    public final void recycleCache() {
        if (cards != null) cards.clear();
        if (tasks != null) tasks.clear();
        if (thumbnailCache != null)
            for(Object k :thumbnailCache.keySet())
                ((Bitmap) thumbnailCache.get(k)).recycle();
        thumbnailCache.clear();
        thumbnailCache = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Returns null for any index outside the list, including -1 from findCardAt and i - 2 from
     * drawShadows, and for a null element. It throws if the element is some other kind of View.
     */
    private Card getCard(int index) {
        Card card = null;
        if(index < cards.size() && index >= 0) {
            View v =(View) cards.get(index);
            if (v == null)
                card = null;

            else if (v instanceof Card)
                card = (Card) v;

            else {
                throw new IllegalStateException("View at " + index + " is not a Card. Wtf?");
            }
        }

        return card;
    }

    @Override
    public int getChildCount() {
        return cards == null ? 0 : cards.size();
    }

    /**
     * Vertical distance, in scroll space, between the tops of two neighbouring cards.
     */
    private int getOffsetBetweenChilds() {
        return cardHeight + dividerSize;
    }

    private float getSwipeDistance() {
        /* How far we pan before deleting the card */
        return cardWidth * 1f;
    }

    public int getCardWidth() {
        return cardWidth;
    }

    public int getCardHeight() {
        return cardHeight;
    }

    private Card getStackedCard(int _stackedtag) {
        return getCard(invertIndex(_stackedtag));
    }

    /**
     * Converts both ways between list index and stacked tag; with 3 cards, tag 0 is index 2, tag 2
     * is index 0, and applying it twice returns the input.
     */
    private int invertIndex(int _stackedtag) {
        /* From stacked tag to vertical positioning and vice versa
            0           1
            1           0
         */
        return getChildCount() - _stackedtag - 1;
    }

    /**
     * Scans in list index order and returns the first card that dispatchDraw marked as on screen
     * and that contains the point, or -1 if none does.
     */
    private int findCardAt(int x, int y) {
        int index;
        for(index = 0; index < getChildCount(); index++) {
            Card card = getCard(index);
            if(card.isAtScreen() && card.containsPoint(x, y)) {
                return index;
            }
        }
        return -1;
    }

    /* Scrolling */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (currentScroll > maxScrollY) {
        } else if (currentScroll < minScrollY) {
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void setViews(ArrayList intents) {
        TraceLog log = new TraceLog("fillCardInfo");

        // Reverses the caller's list in place before loading, so it changes the order of both
        // cards and tasks.
        if (reverseScrolling) Collections.reverse(intents);

        // Add the views here
        removeAllViews();
        if (cards != null && cards.size() > 0) cards.clear();
        else cards = new ArrayList<Card>();

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Drawable> icons = new ArrayList<Drawable>();
        ArrayList<String> pkgNames = new ArrayList<String>();
        // loadAppList fills names, icons and pkgNames in parallel with the returned task list;
        // index i of each list describes the same task.
        tasks = AppTools.loadAppList(getContext(), intents, names, icons, pkgNames);
        log.log("before loop cards");
        AsyncTask[] threads = new AsyncTask[tasks.size()];
        loadedCards = new Card[threads.length];
        inflater = LayoutInflater.from(getContext());
        for(int i = 0; i < tasks.size(); i++) {
            //adds a card to the array
            threads[i] =
                    new AsyncAppLoader((ActivityManager.RecentTaskInfo) tasks.get(i), names.get(i), icons.get(i), pkgNames.get(i), i)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // get() blocks the calling thread until loader i is done. On interruption or failure the
        // stack trace is printed and loadedCards[i] is still appended, possibly as null.
        for(int i = 0; i < threads.length; i++) {

            try {
                threads[i].get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            cards.add(loadedCards[i]);
        }

        log.log("end looping cards");

        needsInit = true;
        // HackLayout runs 500 ms later and calls requestLayout and invalidate so the new cards get
        // measured and laid out; needsInit makes that draw recompute the scroll bounds.
        postDelayed(new HackLayout(), 500);
        log.end();
    }

    /**
     * Called from AsyncAppLoader.doInBackground for each card. It sizes the card and thumbnail and
     * picks the thumbnail, header colour, text and close-icon style, then sets the running
     * indicator.
     */
    private void fillCard(ActivityManager.RecentTaskInfo info, String name, Drawable icon, String packageName, Card card) {
        ImageView thumbView = ButterKnife.findById(card, R.id.thumb);
        ImageView iconView = ButterKnife.findById(card, R.id.icon);
        ImageView closeView = ButterKnife.findById(card, R.id.close);
        TextView labelView = ButterKnife.findById(card, R.id.label);
        LinearLayout header = ButterKnife.findById(card, R.id.header);
        RunningIndicator runningIndicator = ButterKnife.findById(card, R.id.running_indicator);
        thumbView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailHeight));
        card.setLayoutParams(new RelativeLayout.LayoutParams(cardWidth, cardHeight));
        Bitmap thumbnail = ThumbnailManager.getThumbnail(packageName, "");
        // With no stored thumbnail the card shows a plain colour instead.
        if (thumbnail == null) {
            thumbView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.holo_dark_blue)));
        } else {
            thumbView.setImageBitmap(thumbnail);
        }
        int headerColor = AppTools.getAverageColor(icon);
        // Element 0 of the YIQ result is the luma, and 127 is about half of the 0–255 channel
        // range.
        int[] converted = AppTools.rgbToYiq(Color.red(headerColor), Color.green(headerColor), Color.blue(headerColor));
        header.setBackgroundColor(headerColor);
        iconView.setImageDrawable(icon);
        labelView.setText(name);
        // Dark header: use light text and close icon
        if (converted[0] < 127) {
            labelView.setTextColor(Color.WHITE);
            closeView.setImageResource(R.drawable.card_cross_w);
        }
        if (prefs.getBoolean("pref_key_show_closed_app", true)) {
            runningIndicator.setRunning(ThumbnailReceiverService.isTaskRunning(info.id));
            runningIndicator.setVisibility(View.VISIBLE);
        } else {
            runningIndicator.setVisibility(View.GONE);
        }
        // tag is the app name and keys thumbnailCache, so two tasks with the same name would share
        // one cache entry.
        card.tag = name;
        card.setPackage(packageName);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Start processing
        if (needsInit) {
            needsInit = false;
            // Example: 3 cards, cardHeight 400, divider 20, view height 1200 give centerY 600 and
            // maxScrollY 600, and minScrollY = -(1200 + 40 - 600 - 400) = -240. Scrolling starts
            // at -240.
            centerX = getWidth()  / 2;
            centerY = getHeight() / 2;

            maxScrollY = centerY;
            minScrollY = (getChildCount() * cardHeight) + ((getChildCount() - 1) * dividerSize) - centerY - cardHeight;
            minScrollY *= -1;
            currentScroll = minScrollY;
        }

        updateDrawingCaches();

        /* This is where we properly position and size our children */
        int distanceFromTop                 = (int) currentScroll;
        int offsetBetweenChildsExtraSpace   = 0;

        /* If we are swiping, we don't need as much space */
        if (activeCard != null) {
            // Scales with how far the active card has moved sideways. For example, a translation
            // of half the card width frees half of one card offset, capped at one full offset.
            offsetBetweenChildsExtraSpace = (int) (getOffsetBetweenChilds() *
                    Math.abs(activeCard.getTranslationX()) / getSwipeDistance());

            offsetBetweenChildsExtraSpace = Math.min(offsetBetweenChildsExtraSpace, getOffsetBetweenChilds());
        }

        for(int stackedtag = 0; stackedtag < getChildCount(); stackedtag++) {
            Card card = getStackedCard(stackedtag);

            /* Move Y value */
            int originalTopOfChild = startingPoint + (stackOffset * stackedtag);
            // Two linear pieces of the height-normalised distance: 0.15n + 0.1 up to 0.177215, and
            // n / 1.4 above, which meet at that point. Example: height 1000, distance 500 gives n
            // 0.5 and coefficient about 0.357; with originalTopOfChild 100, the offset is about
            // 321 and yOffset 421.
            float normalizedDistanceFromTop = (float)distanceFromTop / (float)getHeight();
            float coefficient = normalizedDistanceFromTop <= 0.177215f ?
                                    (0.15f * normalizedDistanceFromTop) + 0.1f
                                    : normalizedDistanceFromTop / 1.4f;
            int offsetFromPosition = (int) ((coefficient) * (getHeight() - originalTopOfChild));

            int yOffset = originalTopOfChild + offsetFromPosition;

            /* Max out */
            yOffset = Math.max(yOffset, startingPoint);

            if (stackedtag == 1) {
            }


            /* Scale */
            int originalTop = startingPoint + (stackOffset * stackedtag);

            // Alpha
            int paintAlpha = 255;

            // Fades the card as it is swiped. Example: a translation of half the card width gives
            // alpha 0.5, so paintAlpha 127; a full card width or more gives 0.
            float swipePercent = Math.abs(card.getTranslationX());
            if (swipePercent > 0) {
                float alpha = Math.max(0f, Math.min(1f, 1.f - (swipePercent / getSwipeDistance())));
                paintAlpha = (int) (255f * alpha);
            }

            // Scale
            float normalizedDistance = (float) (yOffset - originalTop) / (float) (getHeight() - originalTop );
            // 0 - 1f
            float scale = new DecelerateInterpolator(2.0f).getInterpolation(normalizedDistance);
            scale = Math.max(Math.min(scale, 1f), 0f);

            // Ranges from -22 at scale 0 to 0 at scale 1. drawCards passes it to
            // AppTools.createColorFilter.
            float color = 1f - Math.max(Math.min(scale, 1f), 0f);
            color *= -22f;

            // Maps the interpolated value onto the visible scale range 0.7 to 1.0.
            scale = 0.7f + (0.3f * scale);

            // Bounds are set directly rather than through layout; they centre the scaled card.
            // Example: width 600, cardWidth 400 and scale 0.7 give a drawn width of 280, left 160
            // and right 440.
            card.setTop(yOffset);
            card.setBottom((int) (yOffset + (cardHeight * scale)));
            card.setLeft((int) ((getWidth() - (cardWidth * scale)) / 2f));
            card.setRight(getWidth() - card.getLeft());

            card.setPaintAlpha(paintAlpha);
            card.setScale(scale);
            card.setLight(color);
            // Position is the list index that removeSwipedCard removes; orderedPosition is the
            // stacked tag compared with the active card below.
            card.setPosition(invertIndex(stackedtag));
            card.setOrderedPosition(stackedtag);

            distanceFromTop += getOffsetBetweenChilds();

            // Every card after the active one moves up by the freed space, so the gap closes while
            // the swipe goes on.
            if(activeCard != null && stackedtag == activeCard.getOrderedPosition()) {
                distanceFromTop -= offsetBetweenChildsExtraSpace;
            }
        }

        // Seleccionar visibles
        for(int stackedtag = 0; stackedtag < getChildCount(); stackedtag++) {
            Card card = getStackedCard(stackedtag);

            // A card can be visible only if its top lies between one card height above the view
            // and the bottom plus room for a shadow.
            boolean top = card.getTop() > -(cardHeight) && card.getTop() < (getHeight() + maxDropShadow);
            boolean bottom = false;

            /* Must be at the largest scale or the largest card */
            if (top) {
                // The next stacked card is drawn after this one, on top of it, so if that card
                // starts at or above this card's top, this one counts as covered.
                bottom = stackedtag >= getChildCount() - 1 || getStackedCard(stackedtag + 1).getTop() > card.getTop();
            }

            if (top && bottom) {
                card.setAtScreen(true);
            } else {
                card.setAtScreen(false);
            }
        }

        // Draw the canvas
        drawCards(canvas);
        // Runs after drawing so it uses this frame's bounds; each visible card gets the point
        // where the next card starts covering it, or the view bottom for the last card.
        updateVisibleBottoms();
    }

    /**
     * Rebuilds the drawing cache of each card flagged for a redraw and clears the flag, so each
     * request costs one rebuild.
     */
    private void updateDrawingCaches() {
        for(int i = 0; i < getChildCount(); i++) {
            Card card = getCard(i);
            if(card != null && card.isForceRedraw()) {
                card.buildDrawingCache(true);
                card.setForceRedraw(false);
                Bitmap bitmap = card.getDrawingCache(true);
                if(useCache) {
                    thumbnailCache.put(card.tag, bitmap.copy(bitmap.getConfig(), false));
                    card.destroyDrawingCache();
                } else {
                    card.buildDrawingCache();
                }
            }
        }
    }

    private void updateVisibleBottoms() {
        for(int stackedtag = 0; stackedtag < getChildCount(); stackedtag++) {
            Card card = getStackedCard(stackedtag);
            if (card.isAtScreen()) {
                if(stackedtag == getChildCount() - 1) {
                    card.setVisibleBottom(Math.min(getHeight(), card.getBottom()));
                } else {
                    card.setVisibleBottom(Math.min(getStackedCard(stackedtag + 1).getTop(), card.getBottom()));
                }
            }
        }
    }

    /**
     * Goes in stacked order, so higher tags, which sit lower on screen, are painted over the cards
     * above them.
     */
    private void drawCards(Canvas canvas) {
        /*
         * Cards are drawn from the drawing caches of the child views,
         * scaled and translated onto the canvas.
         */

        for(int stackedtag = 0; stackedtag < getChildCount(); stackedtag++) {
            Card card = getStackedCard(stackedtag);
            if (!card.isAtScreen()) {
                continue;
            }


            int innerTop = card.getTop();

            float scale = card.getScale();
            int paintAlpha = card.getPaintAlpha();
            float colorInt = card.getLight();

            float xTranslation = card.getLeft() + card.getTranslationX();

            int pivotPointY     = innerTop;
            canvas.save();
            // The scale pivots on the card's left edge plus its swipe offset and on its top, and
            // the translate then moves the bitmap origin there; matrix stays the identity, so the
            // bitmap lands at that scaled origin.
            canvas.scale(scale, scale, xTranslation, pivotPointY);
            canvas.translate(xTranslation, pivotPointY);

            paint.setAlpha(paintAlpha);

            paint.setColorFilter(AppTools.createColorFilter(colorInt));
            // With no cached entry the card's own drawing cache is built and drawn instead.
            Bitmap drawingCache = (Bitmap) thumbnailCache.get(card.tag);
            if (drawingCache == null) {
                card.buildDrawingCache(true);
                drawingCache = card.getDrawingCache(false);
                if(useCache) {
                    thumbnailCache.put(card.tag, drawingCache.copy(drawingCache.getConfig(), false));
                    drawingCache = (Bitmap) thumbnailCache.get(card.tag);
                    card.destroyDrawingCache();
                }
            }

            if (drawingCache != null) canvas.drawBitmap(drawingCache, matrix, paint);

            canvas.restore();
        }

        drawShadows(canvas);
    }

    /**
     * For each adjacent list pair, card i - 1 sits lower on screen and is painted over card i, so
     * it casts a shadow upward onto card i. While card i - 1 is swiped aside, card i - 2 also
     * casts a shadow onto card i; for i = 1 that card is null and nothing is drawn.
     */
    private void drawShadows(Canvas canvas) {
        if (maxDropShadow <= 0) return;

        for (int i = 1; i < getChildCount(); i++) {
            Card topCard = getCard(i);
            Card middleCard = getCard(i - 1);
            Card bottomCard = getCard(i - 2);
            /* Draw on top card */

            drawShadow(canvas, topCard, middleCard, null);

            if (middleCard.getTranslationX() != 0) {
                drawShadow(canvas, topCard, bottomCard, middleCard);
            }
        }
    }

    /**
     * The shadow lies on topCard just above bottomCard's top edge and stretches across their
     * shared horizontal span. When deletedCard is given, the span is instead the strip of topCard
     * that the swiped card has uncovered.
     */
    private void drawShadow(Canvas canvas, Card topCard, Card bottomCard, Card deletedCard) {
        if (topCard == null || bottomCard == null) return;
        if (!bottomCard.isAtScreen() || !topCard.isAtScreen()) return;
        if(bottomCard.getTop() <= topCard.getTop()) return;
        float paintAlpha = bottomCard.getPaintAlpha() / 255f;
        float curPaintAlpha = topCard.getPaintAlpha() / 255f;

        // Normalises the scale gap by the full 0.3 range and maps it onto 0.1 to 1.0. A gap of 0
        // gives 0.1, an alpha near 229 and a shadow height of a tenth of maxDropShadow; a gap of
        // 0.3 gives 1.0 and alpha 0.
        float scaleDifference = bottomCard.getScale() - topCard.getScale();
        scaleDifference /= 0.3f;

        scaleDifference *= 9f;
        scaleDifference += 1f;
        scaleDifference /= 10f;

        float alpha = (1f - scaleDifference) * 255f * curPaintAlpha * paintAlpha;
        float right;
        float left;

        if (deletedCard == null) {
            /* Determine overlap */
            left = Math.max(topCard.getLeft() + topCard.getTranslationX(),
                    bottomCard.getLeft() + bottomCard.getTranslationX());
            right  = Math.min(topCard.getRight() + topCard.getTranslationX(),
                    bottomCard.getRight() + bottomCard.getTranslationX());

        } else if (deletedCard.getTranslationX() > 0) {
            left    = topCard.getLeft();
            right   = Math.min(deletedCard.getLeft() + deletedCard.getTranslationX(),
                    topCard.getRight());
        } else {
            left  = Math.max(topCard.getLeft(), deletedCard.getRight() + deletedCard.getTranslationX());
            right = topCard.getRight();
        }

        float top       = Math.max(bottomCard.getTop() - (maxDropShadow * scaleDifference), topCard.getTop());
        float bottom    = Math.min(bottomCard.getTop(), topCard.getBottom());

        if (top >= bottom || left >= right) return;
        if (bottomCard.getTop() > bottom - top + topCard.getBottom()) return;

        shadowPaint.setAlpha((int) alpha);

        // Vertical gradient from transparent at the top of the strip to black where bottomCard
        // begins.
        LinearGradient g = new LinearGradient(0, top, 0, bottom, 0x00000000, 0xff000000, Shader.TileMode.CLAMP);
        shadowPaint.setShader(g);

        canvas.drawRect(new RectF(left, top, right, bottom), shadowPaint);
    }

    /* Touch Events */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (!isEnabled()) {
            return false;
        }

        // Release is handled before the detector sees the event, so snap-back and a swipe reset
        // start on UP and CANCEL even when the detector then reports a fling.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                onTouchRelease();
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchRelease();
                break;
        }

        ret =  gestureDetector.onTouchEvent(ev);

        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Stops any running scroll animation, resets the slop counters and starts a new velocity
        // tracker; returning true makes the detector deliver the rest of the gesture.
        scroller.stop();
        scrollDistanceX = scrollDistanceY = 0;
        state = State.IDLE;
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
        return true;
    }

    final void onTouchRelease() {
        // Snaps back only when currentScroll lies strictly outside the bounds; snapping stays true
        // until ScrollerRunnable finishes or is stopped.
        if (isOutOfBounds(currentScroll)) {
            /* Return our view back within bounds */
            snapping = true;
            scroller.snapBack();
        }

        if (state == State.SWIPING) {
            resetSwipe(activeCard);
        }

        recycleVelocityTracker();
    }

    /**
     * Any exception from recycle is ignored; nulling the field makes the null checks in onScroll
     * skip the tracker afterwards.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            try {
                velocityTracker.recycle();
            } catch (Exception _e) { }
            velocityTracker = null;
        }
    }

    @Override
    public void onShowPress(MotionEvent e) { }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int[] click = new int[2];
        click[0] = (int)e.getX();
        click[1] = (int)e.getY();

        int cardAt = findCardAt(click[0], click[1]);
        // A tap that misses every on-screen card asks the listener to go home.
        if (cardAt == -1) {
            if (listener != null) listener.goHome();
            return false;
        }

        Card clicked = getCard(cardAt);
        // The card decides what part of it was hit; the response and the list index go to the
        // listener.
        Card.TouchResponse touchResponse = clicked.handleTouchEvent(e);

        if(listener != null) listener.onCardTouchResponse(this, clicked, touchResponse, cardAt);

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector reports the previous position minus the current one, so dragging down gives
        // a negative distanceY and, after negation, raises currentScroll.
        final float distance = -(int) distanceY;

        if (state == State.SWIPING) {
            // The translation is absolute from swipeStartX, so the card follows the finger
            // exactly.
            int swipeX = (int) (e2.getX() - swipeStartX);
            activeCard.setTranslationX(swipeX);
            invalidate();

        } else {

            if (velocityTracker != null) velocityTracker.addMovement(e2);

            // determine scroll vs swipe
            if (state == State.IDLE) {
                scrollDistanceX += distanceX;
                scrollDistanceY += distanceY;

                // Horizontal slop is checked first. It becomes a swipe only if a card is under the
                // finger and horizontal velocity beats vertical velocity; otherwise vertical slop
                // can still make it a scroll.
                if (Math.abs(scrollDistanceX) > touchSlop) {
                    int hoveredIndex = findCardAt((int) e2.getX(), (int) e2.getY());
                    activeCard = getCard(hoveredIndex);

                    velocityTracker.computeCurrentVelocity(1000);
                    // SWIPE!
                    if ( activeCard != null && Math.abs(velocityTracker.getXVelocity()) > Math.abs(velocityTracker.getYVelocity())) {
                        state = State.SWIPING;
                        swipeStartX = (int) e2.getX();
                        recycleVelocityTracker();
                        return true;
                    }
                }

                if (Math.abs(scrollDistanceY) > touchSlop) {
                    state = State.SCROLLING;
                    recycleVelocityTracker();
                }
            }

            // Movement below the slop still scrolls the view while state is IDLE.
            scrollBy((int) distance);
        }

        return true;
    }

    /**
     * Both bounds are exclusive, so a value equal to minScrollY or maxScrollY is in bounds.
     */
    private boolean isOutOfBounds(float currentScroll) {
        if (currentScroll > maxScrollY) {
            return true;
        }

        if (currentScroll < minScrollY) {
            return true;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        int[] click = new int[2];
        click[0] = (int)e.getX();
        click[1] = (int)e.getY();

        // A long press on empty space does nothing.
        int cardAt = findCardAt(click[0], click[1]);
        if (cardAt == -1) return;
        Card clicked = getCard(cardAt);

        if (listener != null) {
            listener.onCardLongPress(clicked, cardAt);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        if (state == State.SWIPING) {
            // Velocities are in pixels per second. A fling over 1000 in the direction the card has
            // already moved throws it off that side. Example: translation +50 and velocityX 1500
            // swipe it right; anything weaker or opposite springs it back.
            if (velocityX > 1000 && activeCard.getTranslationX() >= 0) {
                swipeCard(false, activeCard);
            } else if (velocityX < -1000 && activeCard.getTranslationX() <= 0) {
                swipeCard(true, activeCard);

            } else {
                resetSwipe(activeCard);
            }
        } else {
            // Not swiping: the fling animates the vertical scroll, limited by the current scroll
            // bounds.
            scroller.fling(velocityY);
        }

        return true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        postInvalidate();
    }

    /**
     * Not clamped; the bounds are enforced only later by snapBack on release or by fling's limits.
     */
    final void scrollBy(int distance) {
        currentScroll += distance;

        if (isOutOfBounds(currentScroll)) {
            onOverScrolled(0, distance, false, true);
        }

        invalidate();
    }

    /* Helper Methods */

    private void resetSwipe(Card card) {
        // Springs the card back to zero translation over 300 ms, overshooting a little before it
        // settles.
        new ProxyAnimator(this, card)
                .translationX(0f)
                .setDuration(300L)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .start();
    }

    /* Removes the swiped card once its swipe animation has finished */
    private void removeSwipedCard() {
        // Runs when the swipe animation ends. position is the list index assigned in the last
        // dispatchDraw; the same index is removed from tasks unless closingAll is set.
        if (!cards.isEmpty()) {
            activeCard.setTranslationX(0f);
            int position = activeCard.getPosition();
            try {
                cards.remove(position);
                if (!closingAll) {
                    tasks.remove(position);
                }
                // One card fewer makes the content one card offset shorter, so the lower bound
                // moves up by that offset.
                minScrollY += cardHeight + dividerSize;
                onTouchRelease();
                state = State.IDLE;
                if (cards.isEmpty()) {
                    closingAll = false;
                }
                if (listener != null && !closingAll) {
                    listener.onCardRemoved(this, activeCard);
                }
                // While closing all, the next card goes out as soon as this one is removed.
                if (closingAll) {
                    // getChildCount() - 1 is stacked tag 0, so cards are removed starting from
                    // that end of the stack.
                    swipeCard(false, getCard(getChildCount() - 1));
                }
            } catch (IndexOutOfBoundsException e) { }
        }
    }

    /**
     * Animates the card linearly over 100 ms to one full card width off the chosen side.
     * removeSwipedCard runs when the animation ends; a cancelled animation leaves the card in
     * place and returns to IDLE.
     */
    public final void swipeCard(boolean onLeft, Card card) {
        state = State.SWIPING;
        activeCard = card;
        int swipeTo = onLeft ? -1 : 1;
        new ProxyAnimator(this, activeCard)
                .translationX(swipeTo * getSwipeDistance())
                .setInterpolator(new LinearInterpolator())
                .setDuration(100L)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeSwipedCard();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        activeCard = null;
                        state = State.IDLE;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                })
                .start();
    }


    public void setItemListener(OnItemListener listener) {
         this.listener = listener;
    }

    @Override
    public final void addActivity(Activity activity, Bundle bundle) {
        getLayoutParams().height = AppTools.getScreenHeight(activity);
        getLayoutParams().width = AppTools.getScreenWidth(activity);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public final void loadActivityState(Activity activity, Bundle bundle) {
        // Nothing
    }

    @Override
    public final void restoreState(Bundle bundle) {

    }

    @Override
    public final void addMainActivity(MainActivity activity, Bundle bundle) {
        this.setItemListener(activity);
    }

    @Override
    public final void addThumbnail(Context context, String bgColor, Bundle bundle) {

    }

    @Override
    public final void addThumbnails(Context context, ArrayList intents, Bundle bundle) {
        setViews(intents);
    }

    @Override
    public int getCount() {
        return getChildCount();
    }

    @Override
    public ArrayList getTasks() {
        return tasks;
    }

    @Override
    public final View getViewAt(int index) {
        return getCard(index);
    }

    @Override
    public final void removeView(View position) {}

    @Override
    public final void clearViews() {}

    public final void closeApplications() {
        // Scrolls to the lowest bound over 200 ms, then swipes the cards out one after another.
        // closingAll makes the following removals leave tasks untouched and skip the listener
        // until the last one.
        int targetScroll = minScrollY;
        int animationDuration = 200;
        scroller.startScroll((int) (targetScroll - currentScroll), animationDuration);
        closingAll = true;
        // The 300 ms delay outlasts the 200 ms scroll, so the swiping starts once the deck has
        // reached its lower bound.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cards.isEmpty()) {
                    // Nothing to swipe: report the (empty) end at once.
                    closingAll = false;
                    if (listener != null) listener.onCardRemoved(CardView.this, null);
                } else {
                    swipeCard(false, getCard(getChildCount() - 1));
                }
            }
        }, 300);
    }

    /**
     * Told about taps, long presses and removals of cards. A null card in onCardRemoved means
     * close-all found no card.
     */
    public interface OnItemListener {
        void goHome();

        void onCardTouchResponse(CardView cardView, Card card, Card.TouchResponse response, int position);

        void onCardLongPress(Card card, int position);

        void onCardRemoved(CardView cardView, Card card);
    }

    /**
     * Moves currentScroll for flings, snapping back and timed scrolls, one step per frame.
     */
    final class ScrollerRunnable implements Runnable {
        private final OverScroller scroller;

        ScrollerRunnable(float friction) {
            scroller = new OverScroller(getContext());
            scroller.setFriction(friction);
        }

        @Override
        public void run() {
            // Advances one step per frame while OverScroller still reports motion, copying its y
            // into currentScroll. When it stops, snapping is cleared.
            if (scroller.computeScrollOffset()) {
                currentScroll = scroller.getCurrY();
                invalidate();
                postOnAnimation(this);
            } else {
                snapping = false;
            }
        }

        final void stop() {
            // Stopping the scroller and removing the pending callback both matter: either alone
            // could let one more frame move currentScroll.
            scroller.forceFinished(true);
            removeCallbacks(this);
            snapping = false;
        }

        /* A fling that ends past a bound springs back to it */
        final void fling(float velocityY) {
            stop();
            // Limits the fling to the scroll bounds but lets it overshoot by half a card height,
            // for example 200 pixels for a 400-pixel card, before OverScroller springs back.
            scroller.fling(0, (int) currentScroll, 0, (int) velocityY, 0, 0, minScrollY, maxScrollY, 0, cardHeight / 2);
            postOnAnimation(this);
        }

        /* Returns to the nearer of minScrollY and maxScrollY */
        final void snapBack() {
            // Example: min -240, max 600, current 650 gives distances 890 and 50, so the target is
            // 600 and the scroller moves -50 over the platform default duration.
            int target = Math.abs(currentScroll - minScrollY) < Math.abs(currentScroll - maxScrollY) ? minScrollY : maxScrollY;
            scroller.forceFinished(true);
            removeCallbacks(this);
            scroller.startScroll(0, (int) currentScroll, 0, target - (int) currentScroll);
            postOnAnimation(this);
        }

        final void startScroll(int dy, int durationMs) {
            // Cancels any running motion first, so the new scroll starts from the current
            // position.
            stop();
            scroller.startScroll(0, (int) currentScroll, 0, dy, durationMs);
            postOnAnimation(this);
        }
    }

    /**
     * Animates a card's translationX. Cards are not real children, so the host redraws on every
     * frame.
     */
    static final class ProxyAnimator {
        private final ObjectAnimator animator;

        ProxyAnimator(CardView host, Card card) {
            // Starts from the card's current translation; translationX below replaces the values
            // with a single end value, so the animation runs from wherever the property is when it
            // starts.
            animator = ObjectAnimator.ofFloat(card, View.TRANSLATION_X, card.getTranslationX());
            animator.addUpdateListener(host);
        }

        final ProxyAnimator translationX(float x) {
            animator.setFloatValues(x);
            return this;
        }

        final ProxyAnimator setDuration(long duration) {
            animator.setDuration(duration);
            return this;
        }

        final ProxyAnimator setInterpolator(TimeInterpolator interpolator) {
            animator.setInterpolator(interpolator);
            return this;
        }

        final ProxyAnimator setListener(Animator.AnimatorListener listener) {
            // Adds rather than replaces, so every listener passed here receives the animation
            // events.
            animator.addListener(listener);
            return this;
        }

        final void start() {
            animator.start();
        }
    }

    /* Lays the cards out again once they are loaded (RelativeLayout measures them through getChildAt) */
    final class HackLayout implements Runnable {
        @Override
        public void run() {
            // requestLayout reruns measure and layout over the cards exposed through getChildAt;
            // invalidate makes dispatchDraw run again so the needsInit set by setViews takes
            // effect.
            requestLayout();
            invalidate();
        }
    }

    /* Builds one card off the UI thread and stores it at its index in loadedCards */
    final class AsyncAppLoader extends AsyncTask<Void, Void, Card> {
        /**
         * Data for one task, taken from the parallel lists in setViews at the same index.
         */
        private final ActivityManager.RecentTaskInfo info;
        private final String name;
        private final Drawable icon;
        private final String packageName;
        private final int index;

        AsyncAppLoader(ActivityManager.RecentTaskInfo info, String name, Drawable icon, String packageName, int index) {
            this.info = info;
            this.name = name;
            this.icon = icon;
            this.packageName = packageName;
            this.index = index;
        }

        @Override
        protected Card doInBackground(Void... params) {
            // Each card comes from R.layout.card, whose root is a Card.
            Card card = (Card) inflater.inflate(R.layout.card, CardView.this, false);
            fillCard(info, name, icon, packageName, card);
            // setViews reads this slot only after get() on this task returns, which happens after
            // doInBackground has finished.
            loadedCards[index] = card;
            return card;
        }
    }
}
