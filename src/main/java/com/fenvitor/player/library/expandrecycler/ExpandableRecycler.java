/*
 * A RecyclerView that can grow one item to the list's own height and scroll it to the top, then
 * shrink it back and scroll back to where it was. One shared animator drives both the item's
 * height and the scroll on each frame. Touches go to the expanded item while the animator runs,
 * and list scrolling is locked once expansion has settled. The nested adapter and view holder also
 * let each item grow by a fixed number of pixels through its own animator, with listeners
 * reporting progress and completion.
 */
package com.fenvitor.player.library.expandrecycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ExpandableRecycler extends RecyclerView {

	private static final String TAG = "ExpandableRecycler";

	/**
	 * The time the expand/collapse animation takes, in milliseconds
	 */
	private static final int EXPAND_ANIMATION_TIME = 150;

	private boolean isTouchable = true;
	private boolean isExpanded = false;

	private ExpandLinearLayoutManager layoutManager;

	private ExpandableViewHolder expandView;

	private boolean lockScrolling = false;
	private int originalScrollPosition = 0;

	/**
	 * The 0..0 range is only a starting value; expandFullScreen and closeFullScreen set the real
	 * start and end heights before each start().
	 */
	private ValueAnimator expandAnimator = ValueAnimator.ofInt(0,0);

	public ExpandableRecycler(Context context) {
		this(context, null);
	}

	public ExpandableRecycler(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
		// The layout manager is created only here, so the one- and two-argument constructors
		// install it and the animator listeners use it.
		layoutManager = new ExpandLinearLayoutManager(context);
		setLayoutManager(layoutManager);
	}

	public ExpandableRecycler(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		expandAnimator.setDuration(EXPAND_ANIMATION_TIME);
		expandAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (Integer) valueAnimator.getAnimatedValue();
				if(expandView!=null) {
					// scroll content while opening
					expandView.itemView.getLayoutParams().height = value;
					expandView.itemView.requestLayout();


					// Expanding scrolls by the item's current top, which keeps pulling it to the
					// top. Collapsing scrolls by its top minus the saved start offset, which
					// returns it to its old place. For example, an item that began 300px down and
					// now sits at 0 gives 0 - 300 = -300.
					int scrollDistance = isExpanded ?
							layoutManager.getDecoratedTop(expandView.itemView) :
							layoutManager.getDecoratedTop(expandView.itemView) - originalScrollPosition;
					log("onAnimationUpdate scrollDistance="+scrollDistance);

					// Scrolling only when idle keeps each frame from piling a new smooth scroll
					// onto one that is still running.
					if(ExpandableRecycler.this.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
						smoothScrollBy(0, scrollDistance);
					}
				}
			}
		});

		expandAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				// prevent input until the animation ends
				isTouchable = false;
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				isTouchable = true;
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
	}

	private void expandFullScreen(ExpandableViewHolder holder) {
		// Only one item can be expanded at a time, because expandView tracks a single holder.
		if(isExpanded) return;

		isExpanded = true;
		// This flag asks onScrollStateChanged to lock the layout manager later, once the scroll
		// has settled.
		lockScrolling = true;

		expandView = holder;
		holder.originalHeight = holder.itemView.getHeight();
		// The target height is the recycler's own height, so the item fills the visible area.
		holder.expandHeight = getHeight();

		expandAnimator.setIntValues(holder.originalHeight, holder.expandHeight);
		expandAnimator.start();

		// The item's top offset is saved so closeFullScreen's animation frames can scroll back by
		// the same amount. Starting this smooth scroll means the update listener skips its own
		// scrolls while this one runs.
		originalScrollPosition = layoutManager.getDecoratedTop(holder.itemView);
		log("expandFullScreen scrollDistance="+originalScrollPosition);
		smoothScrollBy(0, originalScrollPosition);
	}

	private void closeFullScreen() {
		if(!isExpanded) return;
		isExpanded = false;
		lockScrolling = false;
		// Unlocking first lets the scroll back to the original position take effect during the
		// collapse animation.
		layoutManager.setLockScrolling(false);
		// expandView is always set here, because isExpanded only becomes true in expandFullScreen,
		// which assigns it.
		expandAnimator.setIntValues(expandView.expandHeight, expandView.originalHeight);
		expandAnimator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		log("onTouchEvent");
		if(isTouchable) {
			return super.onTouchEvent(e);
		} else {
			boolean childHandled = false;
			if(expandView!=null){
				childHandled = expandView.itemView.onTouchEvent(e);
			}
			log("child touch="+childHandled);
			return true;
		}
	}

	@Override
	public void onScrollStateChanged(int scrollState) {
		super.onScrollStateChanged(scrollState);
		log("scrollState="+scrollState);

		// Locking waits until the expand animation has ended and the scroll has stopped, and only
		// while still expanded.
		if ( scrollState == RecyclerView.SCROLL_STATE_IDLE && isExpanded && !expandAnimator.isRunning() && lockScrolling){
			layoutManager.setLockScrolling(true);
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
	}

	private void log(String msg){
	}

	/**
	 * An adapter that finds its ExpandableRecycler when attached and passes expand and close
	 * requests to it; these calls do nothing if it was attached elsewhere.
	 */
	public static abstract class ExpandableAdapter<VH extends ExpandableViewHolder> extends Adapter<VH> {
		private ExpandableRecycler recyclerInstance;

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			if(recyclerView instanceof ExpandableRecycler){
				recyclerInstance = (ExpandableRecycler) recyclerView;
			} else {
				Log.e(TAG, "expandable functionality not available. Adapter must be added to an ExpandableRecycler");
			}
		}

		public void expandFullScreen(VH expandView) {
			if(recyclerInstance!=null) {
				recyclerInstance.expandFullScreen(expandView);
			}
		}

		public void close() {
			if(recyclerInstance!=null) {
				recyclerInstance.closeFullScreen();
			}
		}

		/**
		 * Toggles every visible, expanded holder whose id differs from the given one. The adapter
		 * must be attached to an ExpandableRecycler, and holder.id must be non-null.
		 */
		public void collapseAllExcept(VH holder) {
			int firstVisible = recyclerInstance.layoutManager.findFirstVisibleItemPosition();
			int lastVisible = recyclerInstance.layoutManager.findLastVisibleItemPosition();

			for (int i = firstVisible; i <= lastVisible; i++) {
				ExpandableViewHolder it = (ExpandableViewHolder) recyclerInstance.findViewHolderForAdapterPosition(i);
				if(it != null && !holder.id.equals(it.id) && it.isExpanded)
					it.toggle();
			}
		}

		@Override
		public void onViewRecycled(VH holder) {
			// The holder's height is reset to its collapsed value because recycled holders are
			// bound to other items later.
			if(holder.isExpanded) {
				holder.itemView.getLayoutParams().height = holder.originalHeight;
				holder.isExpanded = false;
			}
			super.onViewRecycled(holder);
		}
	}

	/**
	 * A view holder whose own animator changes the item's height by a set amount, separately from
	 * the recycler's full-screen animation.
	 */
	public static class ExpandableViewHolder extends ViewHolder implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
		public int originalHeight;
		public int expandHeight;
		public int expandBy;
		public CardExpendedListener cardExpendedListener;

		public boolean isExpanded = false;
		public String id;
		public CardUpdateListener cardUpdateListener;

		public ValueAnimator expandAnimator = ValueAnimator.ofInt();

		public ExpandableViewHolder(View itemView) {
			super(itemView);
			expandAnimator.addUpdateListener(this);
			expandAnimator.addListener(this);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			Integer value = (Integer) valueAnimator.getAnimatedValue();
			itemView.getLayoutParams().height = value;
			itemView.requestLayout();

			// The reported fraction goes from 0 to 1 while expanding and from 1 to 0 while
			// collapsing.
			if(cardUpdateListener!=null){
				if(isExpanded)
					cardUpdateListener.onCardUpdate(valueAnimator.getAnimatedFraction());
				else // when collapsing, the fraction seems to go from 0 to 1, instead of from 1 to 0
					cardUpdateListener.onCardUpdate(1f-valueAnimator.getAnimatedFraction());
			}
		}

		public void expand(int newHeight) {
			if (isExpanded) return;

			// originalHeight is taken only once, on the first expansion, so later expansions start
			// from the same collapsed height.
			if(originalHeight==0){
				// lazily set this, so we can reuse the card if we don't want to expand it
				originalHeight = itemView.getHeight();
			}

			expandHeight = newHeight;
			isExpanded = true;

			expandAnimator.setIntValues(originalHeight, expandHeight);
			expandAnimator.start();

		}

		public void collapse() {
			if (!isExpanded) return;
			isExpanded = false;

			expandAnimator.setIntValues(expandHeight, originalHeight);
			expandAnimator.start();
		}

		/**
		 * collapses or expands itself, changing only by a certain number of pixels
		 */
		public void toggle() {
			// Grows by expandBy from the current height. For example, an item 200px high with
			// expandBy 120 calls expand(320).
			if (isExpanded)
				collapse();
			else
				expand(itemView.getHeight()+expandBy);
		}

		public CardUpdateListener getCardUpdateListener() {
			return cardUpdateListener;
		}

		public void setCardUpdateListener(CardUpdateListener cardUpdateListener) {
			this.cardUpdateListener = cardUpdateListener;
		}

		@Override
		public void onAnimationStart(Animator animator) {
		}

		@Override
		public void onAnimationEnd(Animator animator) {
			// Only a finished expansion is reported; a finished collapse is not.
			if(isExpanded && cardExpendedListener!=null){
				cardExpendedListener.onCardExpended();
			}
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	}

	/**
	 * A callback that receives expansion progress from 0 to 1 on each animation frame.
	 */
	public static abstract class CardUpdateListener {
		abstract public void onCardUpdate(float animationFraction);
	}

	/**
	 * A callback that runs once an expand animation ends.
	 */
	public static abstract class CardExpendedListener {
		abstract public void onCardExpended();
	}
}
