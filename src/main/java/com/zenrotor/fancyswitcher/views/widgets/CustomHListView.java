/*
 * Shows app thumbnails in a horizontal list with a coverflow look: children are drawn from the
 * edges inward so the item nearest the centre is on top, and items are rotated and scaled by their
 * distance from the centre. Setup runs through restoreState for list settings, addThumbnails to
 * pick the adapter, and loadActivityState, which waits for the first layout and then calls
 * addActivity to centre the first item in loop mode. addMainActivity adds swipe-to-dismiss, which
 * kills the swiped package. Positions saved by removeView are read by clearViews on the next
 * pre-draw to slide the remaining items into place.
 */
package com.zenrotor.fancyswitcher.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.zenrotor.fancyswitcher.R;
import com.zenrotor.fancyswitcher.models.adapter.CustomAdapter;
import com.zenrotor.fancyswitcher.models.adapter.LoopScrollAdapter;
import com.zenrotor.fancyswitcher.models.interfaces.IThumbView;
import com.zenrotor.fancyswitcher.tools.AppTools;
import com.zenrotor.fancyswitcher.tools.GoldTools;
import com.zenrotor.fancyswitcher.tools.ProcessTools;
import com.zenrotor.fancyswitcher.views.MainActivity;
import com.zenrotor.fancyswitcher.views.listeners.SwipeToDismissTouchListener;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomHListView extends HListView implements IThumbView {

	/**
	 * Length in milliseconds of each slide animation started by clearViews.
	 */
	final int animationDuration = 200;
	
	/**
	 * Maps adapter item ids to child left edges in pixels; filled by removeView and emptied by
	 * clearViews after animating.
	 */
	HashMap itemLefts;
	
	/**
	 * Set by initView; when true, the wrapped scroll listener reshapes every visible item on each
	 * scroll.
	 */
	boolean loopScroll;
	
	public CustomHListView(Context context) {
		super(context);
		initView(false);
	}

	/**
	 * The byte value is never read; this constructor always enables loop scrolling.
	 */
	public CustomHListView(Context context, byte loopScroll) {
		super(context);
		initView(true);
	}

	private void initView(boolean loopScroll) {
		
		// Needed so the framework asks getChildDrawingOrder for the order in which to draw the
		// children.
		setChildrenDrawingOrderEnabled(true);
		
		// Set the rotation variable
		if(GoldTools.isGoldUnlocked()) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
			// Gold users get the rotation from preferences, falling back to the integer resource;
			// everyone else gets a fixed 20 degrees.
			rotationAngle = sharedPref.getInt("pref_key_rotation", getContext().getResources().getInteger(R.integer.pref_default_rotation));
		} else {
			rotationAngle = 20;
		}
		
		this.loopScroll = loopScroll;
		
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
	}

	/**
	 * Returns the child's horizontal centre in this list's coordinates, e.g. left 300 and width
	 * 200 give 400.
	 */
	private static int getViewCenter(View view) {
		return (view.getLeft() + view.getWidth() / 2);
	}

	@Override
	public void setOnScrollListener(final AbsHListView.OnScrollListener listener) {
		// Wraps the caller's listener so it still receives every event, then adds the loop-scroll
		// reshaping of visible children after each scroll.
		AbsHListView.OnScrollListener onScrollListener = new AbsHListView.OnScrollListener() {
	        @Override
	        public final void onScrollStateChanged(AbsHListView view, int scrollState) {
	            listener.onScrollStateChanged(view, scrollState);
	        }

	        @Override
	        public final void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	        	if(loopScroll) {
		            for(int i=0; i<visibleItemCount; i++) {
		            	View item = view.getChildAt(i);
		            	transformItem(item);
		            }
	        	}
	        }
	    };
	    
		super.setOnScrollListener(onScrollListener);
	}
	
	@Override
	protected int getChildDrawingOrder(final int childCount, int i) {
		// Draws outer children first and the centre child last. With 5 children (n=2), i=0..4 maps
		// to 0,1,4,3,2.
		int n = (childCount / 2);
		boolean oddCount = childCount % 2 != 0;

		if (oddCount) {
			if (i >= n) {
				if (i == n) {
					i = childCount - 1;
				} else {
					i = n + (childCount - i) - 1;
				}
			}
		} else {
			// With an even count, indices from n-1 upward are remapped. For 4 children (n=2) the
			// order is 0, 3, then the two middle children, with the one farther from centerX drawn
			// before the nearer one.
			if (i >= n - 1) {
				if (i >= childCount - 1 - 1) {
					View middle = getChildAt(n - 1);
					View sibling = getChildAt(n);

					float middleOffset = Math.abs(getViewCenter(middle) - centerX);
					float nextOffset = Math.abs(getViewCenter(sibling) - centerX);

					if (i == childCount - 1) {
						if (middleOffset <= nextOffset) {
							i = n - 1;
						} else {
							i = n;
						}
					} else {
						if (middleOffset <= nextOffset) {
							i = n;
						} else {
							i = n - 1;
						}
					}

				} else {
					// Walks inward from the right end, e.g. childCount 6, n 3, i 2 gives 3+3-1 =
					// 5.
					i = (n) + (childCount - 1 - i) - 1;
				}
			}
		}

		return i;
	}

	private int centerX;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Find the center of this view.
		centerX = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}
	
	private int rotationAngle;

	private Camera mCamera;

	/**
	 * Transforms the thumb container inside the item rather than the item itself, so the item's
	 * own position is unchanged. Example: centerX 500 and item centre 750 give offset 0.5, alpha
	 * 0.9, rotation -10 degrees at the default 20, and scale 0.9. Scale therefore ranges from
	 * about 0.8 at the edges to 1 at the centre.
	 */
	public final boolean transformItem(View view) {
        
        // Calculate this item's offset from the center of the listview.
        float offset = ((float)getViewCenter(view) - centerX) / centerX;

        // Ensure the offset is between -1 and 1.
        if (offset > 1) {
            offset = 1;
        } else if (offset < -1) {
            offset = -1;
        }

        // Rotate this item appropriately.
        float alpha = 1.0F - Math.abs(offset) * 0.19999999F;
        float rotation = -offset * rotationAngle;

        float scale = Math.max(alpha, 0.8F);

        // Clamp the rotation angle.

        if (rotation > rotationAngle) {
            rotation = rotationAngle;
        } else if (rotation < -rotationAngle) {
            rotation = -rotationAngle;
        }
        
        View animationView = view.findViewById(R.id.thumb_with_reflection_container);
        animationView.setRotationY(rotation);
        animationView.setScaleX(scale);
        animationView.setScaleY(scale);

        return true;
    }

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getViewCenter(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		if (childCenter == centerX) {
			applyCoverflow(child, t, rotationAngle);
		} else {

			// The angle grows with distance from the centre measured in child widths, e.g. centerX
			// 500, child centre 400 and width 200 give (100/200)*20 = 10 degrees, clamped below to
			// the configured maximum.
			rotationAngle = (int) (((float) (centerX - childCenter) / childWidth) * this.rotationAngle);

			if (Math.abs(rotationAngle) > this.rotationAngle) {
				rotationAngle = rotationAngle < 0 ? -this.rotationAngle : this.rotationAngle;
			}

			applyCoverflow(child, t, rotationAngle);
		}

		// Invalidates the child so it is drawn again.
		child.invalidate();

		return true;
	}

	private void applyCoverflow(View view, Transformation t, int rotationAngle) {

		// Saving and later restoring the camera keeps one child's translation and rotation from
		// adding onto the next child's.
		mCamera.save();

		final Matrix matrix = t.getMatrix();
		final int height = view.getHeight();
		final int width = view.getWidth();

		// Pushes the child back along z by three units per degree, so more rotated children also
		// look smaller.
		final float zoomAmount = Math.abs(rotationAngle) * 3;

		mCamera.translate(0.0f, 0.0f, zoomAmount);
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(matrix);

		// Moves the pivot to the child's centre before the camera matrix is applied and back
		// afterwards, so the rotation turns about the middle rather than the top-left corner.
		matrix.preTranslate(-(width / 2), -(height / 2));
		matrix.postTranslate((width / 2), (height / 2));

		mCamera.restore();
	}

	@Override
	public CustomAdapter getAdapter() {
		return (CustomAdapter) super.getAdapter();
	}
	
	@Override
	public final void addActivity(Activity activity, Bundle bundle) {
		boolean loopScroll = bundle.getBoolean("bundle_ithumbview_loop_scroll");
		bundle.getString("bundle_ithumbview_style");
		
		// A fresh view from the adapter is not yet laid out, so its width is usually 0 and the
		// layout-params width is used instead.
		View firstView = getAdapter().getView(0, null, this);
		
		if(firstView != null && loopScroll) {
			final int screenCenter = AppTools.getScreenWidth(activity) / 2;
			final int viewWidth = firstView.getWidth() != 0 ? firstView.getWidth() : firstView.getLayoutParams().width;
			
			// Left edge that centres the item on screen, e.g. screen width 1080 and item width 300
			// give 540 - 150 = 390.
			final int offset = screenCenter - (viewWidth / 2);
				
			setSelectionFromLeft(getAdapter().getFirstPosition(), offset);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public final void loadActivityState(final Activity activity, final Bundle bundle) {
		setLayoutParams(new AbsHListView.LayoutParams(AbsHListView.LayoutParams.MATCH_PARENT, AbsHListView.LayoutParams.MATCH_PARENT));
		setPadding(AppTools.dpToPx(activity, 5.0), 0, AppTools.dpToPx(activity, 5.0), 0);
		
		ViewTreeObserver observer = getViewTreeObserver();
		// Defers addActivity until the list has been laid out. The listener removes itself first,
		// so it runs only once, using the removal method that matches the API level.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                if(this != null && getParent() != null) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    addActivity(activity, bundle);
                }
                
            }
        });
	}
	
	@Override
	public final void restoreState(Bundle bundle) {
		setSelector(android.R.color.transparent);
		setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		setClipChildren(false);
		setClipToPadding(false);
		// The bundle holds a percentage, so 100 gives a velocity scale of 1.
		setVelocityScale(bundle.getFloat("bundle_ithumbview_velocity_scale") / 100);
		// Spacing is a percentage of 40 dp, e.g. 50 gives 20 dp between items.
		setDividerWidth(AppTools.dpToPx(getContext(), ((float)bundle.getInt("bundle_ithumbview_spacing") / 100) * 40));
		
		setOverScrollMode(OVER_SCROLL_ALWAYS);
		
		setStackFromRight(bundle.getBoolean("bundle_ithumbview_stack_bottom"));
	}

	@Override
	public final void addMainActivity(final MainActivity activity, final Bundle bundle) {

    	final SwipeToDismissTouchListener listener = new SwipeToDismissTouchListener(this,
            new SwipeToDismissTouchListener.OnDismissCallback() {
    			@Override
    			public final void onDismiss(final View view, final int position) {
    				// Marks the view and the closed-package list before killing the process, so
    				// the adapter can tell this app was closed on purpose.
    				AppView appView = (AppView) view;
    				appView.setKilledByUser(true);
    				
    				CustomAdapter.addClosedPackage(appView.getPackage());
    				
    				ProcessTools.getInstance(activity).killPackage(appView.getPackage(), new ProcessTools.OnFinishCallback() {
						
						@Override
						public final void onFinished() {
						}
					});
    				
    				if(bundle.getBoolean("bundle_ithumbview_show_closed")) {
	        			// Resets the closed label to fully visible and full size, because it may
	        			// still be shrunk and faded from an earlier dismiss.
	        			final RelativeLayout killedContainer = (RelativeLayout) appView.findViewById(R.id.killed_container);
	        			killedContainer.setAlpha(1);
	        			killedContainer.setScaleX(1);
	        			killedContainer.setScaleY(1);

	        			appView.fadeIn();
	    				
	        			// Shrink and fade out the closed label after 1 second
	    				new Handler().postDelayed(new Runnable() {
	    					@Override
	    					public void run() {
	    						killedContainer.animate().scaleX(0.8f).scaleY(0.8f).alpha(0f).setDuration(300);
	    					}
	    				}, 1000);
    				} else {
	    				// Remove the view after a short delay
	    				new Handler().postDelayed(new Runnable() {
	    					@Override
	    					public void run() {
	    		    			activity.collapseView(view);
	    					}
	    				}, 100);
    				}

    			}
    		});
        
    	// On the first touch, hand the event to the swipe listener and let it take all further touches
    	OnTouchListener firstTouchListener = new OnTouchListener() {
    		@Override
    		public boolean onTouch(View view, MotionEvent motionEvent) {
    			
    			// Ends the adapter's initial loading phase as soon as the user first touches the
    			// list.
    			getAdapter().finishInitialLoad();
    			
    	        listener.onTouch(view, motionEvent);
    	        setOnTouchListener(listener);
    	        // Returning false lets the list also handle this first event.
    	        return false;
    	    }
    	};
        
        // Route touches through the listener above
        setOnTouchListener(firstTouchListener);
        
        // Let the swipe listener follow scrolling
        setOnScrollListener(listener.createScrollListener());
	}

	@Override
	public final void addThumbnail(Context context, String packageName, Bundle bundle) {
		int i = 0;
		AppView view = null;

		// Find the position of the package, stopping when it is found
		if(!bundle.getBoolean("bundle_ithumbview_loop_scroll")) {
			// Without loop scrolling, i becomes the package's adapter position, or the list size
			// if it is not found.
			i = 0;
			for (Object pkg : getAdapter().getPackageNames()) {
				if(pkg.equals(packageName))
					break;
				i++;
			}
		} else {
			// With loop scrolling, i counts the children scanned, and view is left as the last
			// child checked: the matching child or the final one.
			for (int j = 0; j < getChildCount(); j++) {
				view = (AppView) getChildAt(j);
				if (view != null) {
					if (view.getPackage().equals(packageName))
						break;
				}
				i++;
			}
		}

		// Fall back to the child that shows the found position
		if(view == null) {
			// Turns the adapter position into a child index by subtracting the first visible
			// position.
			view = (AppView) getChildAt(i - getFirstVisiblePosition());
		}
		
		/*
		 * Only refresh the view in place if it allows it,
		 * otherwise refresh the whole adapter
		 */
		if (view != null && view.getPackage().equals(packageName) && view.isRefreshAllowed()) {
			view.fadeOut();
		} else {
			getAdapter().requestRefresh();
		}
	}

	@Override
	public final void addThumbnails(Context context, final ArrayList list, Bundle bundle) {
		// An empty list leaves the current adapter in place.
		if (list.size() != 0) {
			if (bundle.getBoolean("bundle_ithumbview_loop_scroll")) {
				setAdapter(new LoopScrollAdapter(context, list));
			} else {
				setAdapter(new CustomAdapter(context, list));
			}
		}
	}

	@Override
	public ArrayList getTasks() {
		// Without any task no adapter was ever set
		return getAdapter() == null ? new ArrayList() : getAdapter().getTasks();
	}

	@Override
	public final View getViewAt(int i) {
		return getChildAt(i);
	}

	@Override
	public final void removeView(View myView) {
	    // Does not detach the view. It records the left edge of every other visible child, keyed
	    // by stable item id, so clearViews can animate them from there after the data changes; it
	    // must run before that change.
	    itemLefts = new HashMap();
	    
	    int firstVisiblePosition = getFirstVisiblePosition();
	    
		for(int i=0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if(child != myView) {
			    // Child index i shows adapter position firstVisiblePosition + i.
			    long itemId = getAdapter().getItemId(firstVisiblePosition + i);
			    itemLefts.put(itemId, child.getLeft());
			}
			
		}
	}

	@Override
	public final void clearViews() {
		
	    final ViewTreeObserver observer = getViewTreeObserver();
	    // Runs once on the next pre-draw, after the new layout is known but before it is shown,
	    // and removes itself first.
	    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	        @Override
	        public boolean onPreDraw() {
	            observer.removeOnPreDrawListener(this);

	            boolean firstAnimation = true;

	            int firstVisiblePosition = getFirstVisiblePosition();
	            for(int i=0; i<getChildCount(); i++) {
	            	final View child = getChildAt(i);
	                int position = firstVisiblePosition + i;
	                long itemId = getAdapter().getItemId(position);
	                Integer startLeft = (Integer) itemLefts.get(itemId);
	                int left = child.getLeft();
	                
	                if (startLeft != null) {
	                    if (startLeft != left) {
	                        // Moves the child back to where it was drawn before, then animates the
	                        // offset to zero, so it appears to slide into its new slot.
	                        child.setTranslationX(startLeft - left);
	                        if(firstAnimation) { // only the first animation re-enables the list when it ends
							child.animate().setDuration(animationDuration).translationX(0).setListener(new AnimatorListenerAdapter() {
		                                @Override
		                                public void onAnimationEnd(Animator animation) {
		                                    setEnabled(true);
		                                    super.onAnimationEnd(animation);
		                                }
		                            });
	                            firstAnimation = false;
	                        } else
	                        	child.animate().setDuration(animationDuration).translationX(0);
	                    }
	                } else {
	                    // Animate new views along with the others. The catch is that they did not
	                    // exist in the start state, so we must calculate their starting position
	                    // based on neighboring views.
	                	int deltaX = child.getWidth() + getDividerWidth();
	                    // New children start one item width plus divider away: from the left for
	                    // the first child, from the right for all others.
	                    if (i <= 0) {
	                        deltaX = -deltaX;
	                    }
	                    startLeft = left + deltaX;
	                    child.setTranslationX(startLeft - left);
		                if(firstAnimation) { // only the first animation re-enables the list when it ends
							child.animate().setDuration(animationDuration).translationX(0).setListener(new AnimatorListenerAdapter() {
	                                @Override
	                                public void onAnimationEnd(Animator animation) {
	                                    setEnabled(true);
	                                    super.onAnimationEnd(animation);
	                                }
	                            });
	                        firstAnimation = false;
	                    } else
	                    	child.animate().setDuration(animationDuration).translationX(0);
	                }
	            }
	            
	            // Clears the saved positions so the next removal starts fresh.
	            itemLefts.clear();
	            
	            // Returning true lets this frame draw with the starting offsets already set.
	            return true;
	        }
	    });
	}
	
}
