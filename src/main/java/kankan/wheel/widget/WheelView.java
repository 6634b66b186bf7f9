/*
 * Draws a window of adapter item views around the current item into a private vertical
 * LinearLayout, rebuilt on every measure and draw, and shifts it by scrollingOffset so the current
 * item sits in the middle of the view. Touches go through a GestureDetector: drags change the
 * offset directly, while flings and programmatic scrolls drive a Scroller that a posted runnable
 * steps every few milliseconds. Every step goes through doScroll, which turns whole items of
 * offset into a new currentItem and notifies change listeners; when the motion ends, justify
 * animates the remaining offset to zero and finishScrolling notifies the scroll listeners.
 */
package kankan.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical wheel: the adapter's item views stacked, the current item in the centre. It scrolls
 * by drag, fling or scroll(), and always settles on an item.
 */
public class WheelView extends View
{
	/**
	 * Milliseconds for animated item changes and for settling.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Milliseconds between two animator steps.
	 */
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Number of items the measured height fits; buildItems also adds visibleItems / 2 + 1
	 * neighbours on each side of the current item.
	 */
	private int visibleItems = 5;
	/**
	 * A cyclic wheel wraps indices, so it scrolls from the last item on to the first.
	 */
	private boolean isCyclic = false;
	/** Set by the caller; the wheel only keeps it. */
	private boolean touched = false;

	/** The item views now shown, from firstItem down; their views are reused on the next build. */
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of the first view in itemsLayout, unwrapped on a cyclic wheel so it can be
	 * negative; onDraw uses it to place the current item.
	 */
	private int firstItem;
	/**
	 * 0 means not yet measured; getItemHeight then builds the items to learn it.
	 */
	private int itemHeight = 0;

	/** Pixels the items are moved down from the rest position of the current item. */
	private int scrollingOffset = 0;
	/**
	 * True from the first scroll step until finishScrolling; it keeps the started and finished
	 * callbacks paired.
	 */
	private boolean isScrollingPerformed = false;
	private Scroller scroller;
	/**
	 * The scroller's y at the previous step, so each animator step applies only the new part of
	 * the motion.
	 */
	private int lastScrollY;
	private GestureDetector gestureDetector;

	/**
	 * Listeners are called in the order they were added.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		// With long press off, holding still and then lifting still counts as a tap.
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public WheelView(Context context)
	{
		this(context, null);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter)
	{
		this.viewAdapter = viewAdapter;
		// The old item views came from the previous adapter, so they are dropped instead of
		// reused.
		invalidateWheel(true);
	}

	public WheelViewAdapter getViewAdapter()
	{
		return viewAdapter;
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener)
	{
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener)
	{
		clickingListeners.add(listener);
	}

	public void setTouched(boolean touched)
	{
		this.touched = touched;
	}

	public void setCyclic(boolean isCyclic)
	{
		this.isCyclic = isCyclic;
		// Only redraws; the current index is kept as it is.
		invalidate();
	}

	public void setVisibleItems(int count)
	{
		visibleItems = count;
		// The measured height is visibleItems item heights, so a new layout is requested.
		requestLayout();
		invalidate();
	}

	/**
	 * The interpolator of scroll(), of setCurrentItem(index, true) and of the settling.
	 */
	public void setInterpolator(Interpolator interpolator)
	{
		// Any running motion is stopped first; the new scroller stays idle until the next scroll.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * Redraws the items, asking the adapter for their views again. clearCaches also drops the
	 * old views, so none is reused, and measures the items again.
	 */
	public void invalidateWheel(boolean clearCaches)
	{
		if (clearCaches) {
			itemsLayout.removeAllViews();
			// Zero makes the next getItemHeight rebuild and measure the items.
			itemHeight = 0;
			requestLayout();
		}
		invalidate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int index)
	{
		setCurrentItem(index, false);
	}

	/**
	 * An index out of range is wrapped on a cyclic wheel and ignored on another. Animated, a
	 * cyclic wheel takes the shorter way round.
	 */
	public void setCurrentItem(int index, boolean animated)
	{
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// e.g. with 10 items, -1 becomes 9 and 12 becomes 2.
			index = wrap(index);
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			// Positive means forward; e.g. on a cyclic wheel of 10 going from 1 to 9 is 8 steps,
			// more than 5, so it becomes -2, two steps back.
			int items = index - currentItem;
			if (isCyclic && Math.abs(items) > count / 2) {
				items += items > 0 ? -count : count;
			}
			scroll(items, SCROLL_DURATION);
		} else {
			// Any partial offset from a drag is discarded and the new item is drawn exactly in the
			// middle.
			scrollingOffset = 0;
			changeCurrentItem(index);
			invalidate();
		}
	}

	/**
	 * Scrolls the wheel forward by itemsToScroll items (back if negative) in timeMs. A plain
	 * wheel stops at its first or last item.
	 */
	public void scroll(int itemsToScroll, int timeMs)
	{
		if (!isCyclic) {
			// The target is clamped to 0..count-1; e.g. at item 3 of 5, scroll(4) becomes 1.
			itemsToScroll = Math.max(0, Math.min(getItemsCount() - 1, currentItem + itemsToScroll)) - currentItem;
		}
		// The scroller's y runs from 0 to distance and each step reaches doScroll negated, so a
		// positive distance moves the items up and advances currentItem; adding scrollingOffset
		// makes the move end with the offset at 0.
		startAnimation(itemsToScroll * getItemHeight() + scrollingOffset, timeMs);
	}

	private int getItemsCount()
	{
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int wrap(int index)
	{
		int count = getItemsCount();
		// Floor modulo for negative indices; e.g. count 7: -3 % 7 is -3, plus 7 is 4, mod 7 is 4.
		return (index % count + count) % count;
	}

	private int getItemHeight()
	{
		if (itemHeight == 0) {
			// Width unspecified, since the build is only needed to learn the height of an item.
			buildItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// With no items or zero-height items the view's height divided by visibleItems is used, at
		// least 1, so the divisions in doScroll and onSingleTapUp never divide by zero.
		return itemHeight > 0 ? itemHeight : Math.max(1, getHeight() / visibleItems);
	}

	private void changeCurrentItem(int index)
	{
		int old = currentItem;
		// Listeners run in the middle of a scroll step, with currentItem already updated.
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * Puts the views of the items around the current one in itemsLayout, reusing the old views,
	 * and measures them.
	 */
	private void buildItems(int widthSpec)
	{
		// The old child views are handed back to the adapter in order as views to convert, so up
		// to that many views are reused.
		List<View> cache = new ArrayList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			cache.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		if (count > 0) {
			// e.g. visibleItems 5 gives half 3: items current-3 to current+3, seven views, one
			// more on each side than fits, so partly scrolled-in items are drawn.
			int half = visibleItems / 2 + 1;
			int first = currentItem - half;
			int last = currentItem + half;
			if (!isCyclic) {
				first = Math.max(first, 0);
				// A plain wheel is cut at its ends, so near an end fewer views are built.
				last = Math.min(last, count - 1);
			}
			for (int i = first; i <= last; i++) {
				View cached = cache.isEmpty() ? null : cache.remove(0);
				// On a cyclic wheel with fewer items than the window, the same adapter index
				// appears more than once.
				itemsLayout.addView(viewAdapter.getItem(wrap(i), cached, itemsLayout));
			}
			// The unwrapped index is kept, so onDraw's firstItem - currentItem stays correct
			// across the wrap.
			firstItem = first;
		}
		// Height unspecified so every built item is measured at its full height.
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Laid out at the origin; onDraw moves the canvas instead of the layout.
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			// The first child's height is taken as every item's height in the scroll and centring
			// arithmetic.
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpec = widthMeasureSpec;
		// An exact or at-most width becomes at-most, so items may be narrower than the view;
		// onDraw then centres them.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
		}
		buildItems(widthSpec);
		// The height asked for is visibleItems item heights, e.g. 5 items of 40 px ask for 200,
		// cut down to what the parent allows.
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		// Rebuilt on every draw so the views follow the current item after each scroll step.
		buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST));
		int height = getItemHeight();
		canvas.save();
		// e.g. height 200, item 40, firstItem 2, current 5, offset 10: y = 80 - 120 + 10 = -30,
		// which puts item 5, 120 px down the layout, at 90, ten pixels below the middle slot at
		// 80.
		canvas.translate((getWidth() - itemsLayout.getMeasuredWidth()) / 2,
				(getHeight() - height) / 2 + (firstItem - currentItem) * height + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Disabled or empty, the wheel still consumes the touch, so views under it receive none.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// A finished scroller here means no fling or animated move started: settle now.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& isScrollingPerformed && scroller.isFinished()) {
			// On a fling the animator settles the wheel instead, once the scroller ends.
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A touch freezes any fling or settling where it is; the wheel is still marked as
			// scrolling, so the following up event settles it.
			removeCallbacks(animator);
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			startScrolling();
			// distanceY is the previous y minus the new one, so it is negated: dragging down moves
			// the items down and brings earlier items to the middle.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// A plain wheel flings no further than its first and last items.
			int position = currentItem * getItemHeight() - scrollingOffset;
			// position is how far the wheel is past item 0 in pixels; e.g. at item 2 of 5 with 40
			// px items and no offset the fling may run from -80 to 80, back to item 0 or on to
			// item 4.
			int min = isCyclic ? Integer.MIN_VALUE / 2 : -position;
			int max = isCyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * getItemHeight() - position;
			lastScrollY = 0;
			// The velocity is negated like a drag distance, and the animator feeds each step of
			// the fling to doScroll.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, min, max);
			startScrolling();
			post(animator);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			// e.g. view 200 high, items 40, offset 0, a tap at y 185: (185 - 100) / 40 is 2.125,
			// rounded to 2, so the item two below the current one is reported.
			int index = currentItem + Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / getItemHeight());
			// A tap on the current item, or past the ends of a plain wheel, returns false and
			// notifies no one.
			if (index == currentItem) {
				return false;
			} else if (isCyclic) {
				index = wrap(index);
			} else if (index < 0 || index >= getItemsCount()) {
				return false;
			}
			for (OnWheelClickedListener listener : clickingListeners) {
				listener.onItemClicked(WheelView.this, index);
			}
			return true;
		}
	};

	/**
	 * Moves the items down by delta pixels; the item nearest the centre becomes the current one.
	 */
	private void doScroll(int delta)
	{
		// e.g. items 40 high, offset 0, current 5, delta 50: the offset of 50 rounds to 1 item, so
		// item 4 becomes current and 10 is left, the former item 5 now 50 px below the middle.
		scrollingOffset += delta;
		int height = getItemHeight();
		int items = Math.round((float) scrollingOffset / height);
		int index = currentItem - items;
		int count = getItemsCount();
		if (isCyclic) {
			index = wrap(index);
		} else if (index < 0 || index >= count) {
			// Past the ends of a plain wheel the items move on but the end item stays current;
			// the settling brings it back.
			index = index < 0 ? 0 : count - 1;
			// items is recomputed so nothing is taken off the offset; e.g. at item 0 a 50 px pull
			// down leaves the offset at 50.
			items = currentItem - index;
		}
		scrollingOffset -= items * height;
		if (index != currentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	/** Runs the scroller one frame at a time; at its end the wheel settles, then stops. */
	private Runnable animator = new Runnable() {
		public void run()
		{
			// Advances the scroller to the present moment; it returns false once the motion is
			// over.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(-delta);
			}
			if (more) {
				postDelayed(this, FRAME_DELAY);
			} else if (scrollingOffset != 0) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	private void startAnimation(int distance, int timeMs)
	{
		// Pending steps and running motion are dropped first so two animations never move the
		// offset at once.
		removeCallbacks(animator);
		scroller.forceFinished(true);
		// The scroller starts again from 0, so lastScrollY must too, or the first step would apply
		// a jump.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, timeMs);
		startScrolling();
		post(animator);
	}

	/** Moves the nearest item back to the centre. */
	private void justify()
	{
		if (scrollingOffset != 0) {
			// Scrolling by the whole offset brings it to 0; after doScroll the offset is at most
			// half an item, except past the ends of a plain wheel, so the item centred is the
			// nearest one.
			startAnimation(scrollingOffset, SCROLL_DURATION);
		} else {
			finishScrolling();
		}
	}

	private void startScrolling()
	{
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling()
	{
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		// Redraws even when no scroll was under way.
		invalidate();
	}
}
