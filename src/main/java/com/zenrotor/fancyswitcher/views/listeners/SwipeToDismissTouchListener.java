/*
 * Turns vertical swipes on the items of a horizontal HListView into dismissals, running as the
 * list's touch listener. ACTION_DOWN finds the touched AppView and caches its thumbnail,
 * reflection and task-name children. ACTION_MOVE takes over the gesture once it passes a slop and
 * then moves and fades those children. ACTION_UP either animates the item away and reports it to
 * OnDismissCallback, or animates every changed property back to rest. The scroll listener from
 * createScrollListener sets the shared scrolling flag, and touches are ignored while that flag is
 * set.
 */
package com.zenrotor.fancyswitcher.views.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.views.widgets.AppView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeToDismissTouchListener implements View.OnTouchListener {

    /**
     * Length of both the dismiss and the revert animations, read from the platform's short
     * animation time.
     */
    private long animationDuration;

    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    /**
     * Bounds, in pixels per second, that a release velocity must fall within to count as a fling.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;

    // Fixed properties
    private HListView listView;
    OnDismissCallback callback;
    /**
     * A value below 2 means not yet measured; the first accepted down replaces it with the
     * thumbnail container's height, and it stays fixed afterwards.
     */
    private int itemHeight = 1;

    // Transient properties
    private List pendingItems = new ArrayList();
    private int pendingDismissals = 0;
    /**
     * True only while the list is being touch-scrolled; gestures are not started or finished while
     * it is set.
     */
    private boolean scrolling;
    /**
     * Set when a down lands in the top strip of the screen; the rest of that gesture is then
     * ignored and its up is consumed.
     */
    private boolean inSwipeBar;

    private VelocityTracker velocityTracker;
    /**
     * Raw screen Y that vertical deltas are measured from; it is moved once the slop is crossed.
     */
    private float downY;
    private boolean swiping;
    private View thumbnailContainer;
    private View taskNameView;
    private View reflectionContainer;

    /**
     * Reflection alpha captured at down, so the fade scales from it and a revert restores it.
     */
    private float reflectionAlpha;


    private int downPosition;
    private AppView swipedItem;
    AppView touchedView;

    /**
     * The callback interface used by {@link SwipeToDismissTouchListener} to inform its client
     * about a successful dismissal of a list item.
     */
    public interface OnDismissCallback {
        /**
         * Called when the user has indicated they would like to dismiss a list item.
         *
         * @param view     The dismissed item view.
         * @param position The position of the dismissed item.
         */
        public void onDismiss(View view, int position);
    }


    /**
     * Constructs a new swipe-to-dismiss touch listener for the given list view.
     *
     * @param listView The list view whose items should be dismissable.
     * @param callback The callback to trigger when the user has indicated that they would like to
     *                 dismiss a list item.
     */
    public SwipeToDismissTouchListener(HListView listView, OnDismissCallback callback) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        // The system slop is multiplied by 2.5, so a scaled slop of 8 pixels becomes 20 before a
        // swipe takes over.
        touchSlop = (int) (2.5 * vc.getScaledTouchSlop());
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = listView.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callback = callback;

        inSwipeBar = false;
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public final void setScrolling(boolean enabled) {
        // The argument is inverted: passing true clears the flag and re-enables swipe handling.
        scrolling = !enabled;
    }

    /**
     * Returns a scroll listener that pauses swipe handling while the list is being touch-scrolled.
     */
    public final AbsHListView.OnScrollListener createScrollListener() {
        return new AbsHListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsHListView view, int scrollState) {
                // The user is scrolling the list by touch
                setScrolling(scrollState != AbsHListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public final void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Do nothing.
            }
        };
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Compares the raw screen Y to 50 pixels, so this check does not depend on
                    // where the list sits.
                    inSwipeBar = (event.getRawY() < 50.0F);
                    if (inSwipeBar) {
                        break;
                    }

                    if (scrolling) {
                        return false;
                    }

                    int childCount = listView.getChildCount();
                    int[] listViewCoordinates = new int[2];
                    listView.getLocationOnScreen(listViewCoordinates);
                    // Raw coordinates are converted to list-relative ones so they can be compared
                    // with the children's hit rectangles.
                    int x = (int) event.getRawX() - listViewCoordinates[0];
                    int y = (int) event.getRawY() - listViewCoordinates[1];
                    Rect childRect = new Rect();
                    // Scans from the last child to the first, so when hit rectangles overlap, the
                    // child drawn on top wins.
                    for (int i = childCount - 1; i >= 0; i--) {

                        touchedView = (AppView) listView.getChildAt(i);
                        touchedView.getHitRect(childRect);
                        if (childRect.contains(x, y)) {
                            swipedItem = touchedView;
                            thumbnailContainer = swipedItem.findViewById(R.id.thumbnail_container);
                            reflectionContainer = swipedItem.findViewById(R.id.reflection_container);
                            taskNameView = swipedItem.findViewById(R.id.task_name);
                            break;
                        }
                    }
                    // Declines the gesture unless all three child views were found. Returning
                    // false here leaves the velocity tracker null, so the later move and up events
                    // are skipped.
                    if (thumbnailContainer == null || reflectionContainer == null || taskNameView == null || listView == null) {
                        return false;
                    }

                    reflectionAlpha = reflectionContainer.getAlpha();
                    if (itemHeight < 2) {
                        itemHeight = thumbnailContainer.getHeight();
                    }
                    downY = event.getRawY();
                    // Maps the touched child to its adapter position, which is later handed to the
                    // callback.
                    downPosition = listView.getPositionForView(swipedItem);
                    if (downPosition == AdapterView.INVALID_POSITION) {
                        return false;
                    }
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    // Forwards the down to the touched view so it still sees the start of the
                    // gesture; returning true keeps this listener receiving the events that
                    // follow.
                    view.onTouchEvent(event);
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    if (inSwipeBar) {
                        inSwipeBar = false;
                        return true;
                    }

                    // A null tracker means the down was declined or never seen, so there is
                    // nothing to settle.
                    if (velocityTracker == null) {
                        break;
                    }

                    if (scrolling) {
                        return false;
                    }

                    float deltaY = event.getRawY() - downY;
                    velocityTracker.addMovement(event);
                    // Velocity units of 1000 give pixels per second, the same units as the fling
                    // bounds.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = Math.abs(velocityTracker.getXVelocity());
                    float velocityY = velocityTracker.getYVelocity();
                    float absVelocityY = Math.abs(velocityY);
                    boolean dismiss = false;
                    boolean dismissBottom = false;
                    // Needs both distance and direction: with itemHeight 200, a release 120 pixels
                    // below the down point while still moving downward qualifies. The half height
                    // uses integer division, so 201 gives 100.
                    if ((deltaY > itemHeight / 2 && velocityY > 0) || (deltaY < -itemHeight / 2 && velocityY < 0)) {
                        // The vertical speed must lie within the fling bounds and be greater than
                        // the horizontal speed, so diagonal or horizontal flicks fall through to
                        // the revert.
                        if (minFlingVelocity <= absVelocityY && absVelocityY <= maxFlingVelocity && (Math.abs(velocityX) < absVelocityY)) {
                            dismiss = true;
                            dismissBottom = velocityY > 0;
                        }
                    }
                    if (dismiss) {
                        // dismiss

                        final View DRAG_VIEW = thumbnailContainer;

                        // The view and position are captured now so that later touches cannot
                        // change what the callback receives.
                        final AppView DELETE_VIEW = touchedView;
                        // Captured before the fields are cleared below, so the callback gets this
                        // gesture's view and position even if new touches arrive during the
                        // animation.
                        final int DELETE_POSITION = downPosition;
                        ++pendingDismissals;
                        // An upward dismissal slides only the thumbnail up by one item height,
                        // while a downward one slides the whole item down. In both cases the whole
                        // item fades out.
                        Animator translateAnim =
                                !dismissBottom ? ObjectAnimator.ofFloat(thumbnailContainer, "translationY", -itemHeight)
                                        : ObjectAnimator.ofFloat(swipedItem, "translationY", itemHeight);

                        Animator fadeAnim = ObjectAnimator.ofFloat(swipedItem, "alpha", 0);
                        AnimatorSet animation = new AnimatorSet();
                        animation.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Runs only after the animation has finished, so the client
                                // removes the item once it is already invisible.
                                callback.onDismiss(DELETE_VIEW, DELETE_POSITION);
                            }
                        });
                        animation.setDuration(animationDuration);
                        animation.playTogether(translateAnim, fadeAnim);
                        animation.start();

                    } else {
                        //revert all changes.
                        Animator translateAnim = ObjectAnimator.ofFloat(thumbnailContainer, "translationY", 0);

                        // Resets both the upward-swipe properties and the downward-swipe
                        // properties, because the revert does not track which direction was used.
                        Animator translateAnim2 = ObjectAnimator.ofFloat(swipedItem, "translationY", 0);
                        Animator fadeAnim2 = ObjectAnimator.ofFloat(swipedItem, "alpha", 1);

                        Animator fadeAnim3 = ObjectAnimator.ofFloat(thumbnailContainer, "alpha", 1);
                        Animator reflectionAppear = ObjectAnimator.ofFloat(reflectionContainer, "alpha", reflectionAlpha);
                        Animator reAppear = ObjectAnimator.ofFloat(reflectionContainer, "translationY", 0);

                        Animator taskNameFade = ObjectAnimator.ofFloat(taskNameView, "alpha", 1);

                        AnimatorSet animation = new AnimatorSet();
                        animation.setDuration(animationDuration);

                        animation.playTogether(translateAnim, fadeAnim2, fadeAnim3, reAppear, reflectionAppear, taskNameFade, translateAnim2);
                        animation.start();
                    }
                    // Releases the tracker and clears per-gesture state; the cleared thumbnail
                    // reference must be found again on the next down.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    downY = 0;
                    thumbnailContainer = null;
                    swiping = false;

                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Moves are handled only after an accepted down and outside scrolling or the
                    // top strip.
                    if (velocityTracker == null || scrolling || inSwipeBar) {
                        break;
                    }

                    velocityTracker.addMovement(event);
                    float deltaY = event.getRawY() - downY;
                    // Once the movement passes the slop, the gesture is claimed: the list's
                    // parents are told not to intercept, and the list gets a cancel so it drops
                    // its own scroll or press handling.
                    if (!swiping && Math.abs(deltaY) > touchSlop) {
                        swiping = true;
                        listView.requestDisallowInterceptTouchEvent(true);


                        // Cancel ListView's touch
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        // Copies the pointer index into the cancel's action bits, matching the
                        // event it replaces.
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        listView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        // Moving the reference point to here makes the drag start at zero rather
                        // than jumping by the slop distance.
                        downY = event.getRawY();
                        deltaY = 0f;
                    }

                    if (swiping) {
                        float topAlpha = reflectionAlpha;
                        // The fade reaches zero at half an item height: with itemHeight 200, a
                        // delta of 50 gives 1 − 2·50/200 = 0.5. The result is clamped to the range
                        // 0 to 1.
                        float alpha = Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaY) / itemHeight));

                        // An upward drag moves the thumbnail and its reflection apart, while a
                        // downward drag moves the whole item.
                        if (deltaY <= 0) {

                            reflectionContainer.setTranslationY(-deltaY);
                            // The reflection fades 1.5 times faster than the thumbnail and starts
                            // from its captured alpha. A 50-pixel drag over a 200-pixel item takes
                            // 0.75 off that alpha, and the result is clamped at 0.
                            float reflectionAlphaFade = Math.max(0f, reflectionAlpha - 3f * Math.abs(deltaY) / itemHeight);

                            thumbnailContainer.setTranslationY(deltaY);

                            // Fading is applied only while the item shows its thumbnail; the
                            // translation happens either way.
                            if (touchedView.isThumbnailShown()) {
                                thumbnailContainer.setAlpha(alpha);
                                reflectionContainer.setAlpha(reflectionAlphaFade);
                                taskNameView.setAlpha(alpha);
                            }

                        } else {
                            swipedItem.setTranslationY(deltaY);
                            if (touchedView.isThumbnailShown()) {

                                swipedItem.setAlpha(alpha);
                            }
                        }
                        // Consumes moves while swiping, so the list does not also act on them.
                        return true;
                    }
                    break;
                }
            }
            return false;
        }


}
