package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import bind.binder.RecyclerBinder;
import bind.obj.BindAttrs;

import com.galrolor.clibrary.R;

import env.DisplayConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import obj.CustomAttrs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import orm.AttrsHost;

import uicontrols.OptionView;

import utils.JsonUtils;
import utils.ViewUtil;

/**
 * 自定义 RecyclerView.
 * <p>
 * <br/><br/>
 * 扩展 cmaxLimit 最多显示条数
 * <br/><br/>
 * 扩展 citemPerRow 每行多少条
 * <br/><br/>
 * 扩展 cmode 布局模式 默认竖向排列(GalleryView 和 OptionView 默认 grid), 1:grid 2:竖向排列 其他:横向排列
 * <br/><br/>
 * 扩展 convertViewId 数据显示模板
 * <br/><br/>
 * 扩展 messageViewId 空和错误提示模板 -1，默认显示提示模板，不需要则可以修改 enableEmptyView 为 false
 * <br/><br/>
 * 扩展 disableRefresh 是否支持下拉刷新 默认false
 * <br/><br/>
 * 扩展 disableMore 是否上拉加载更多 默认false
 * <br/><br/>
 * 扩展 autoMore 自动加载更多 默认false
 * <br/><br/>
 * 允许头和尾部插入view
 * <br/><br/>
 * 添加空数据文本提示
 * <br/><br/>
 * 添加局部刷新可视区域brush,分辨首个可视区域是否切换
 */
public class CRecyclerView extends androidx.recyclerview.widget.RecyclerView implements AttrsHost.BindAttrsHolder, AttrsHost.CustomAttrsHolder, AttrsHost.MappingValue {
	// do not allow view to request more layout passes
	// 禁止再申请测量
	private boolean attrsPending = true;
	public boolean disableRefresh = true;
	public boolean disableMore = true;
	public boolean autoMore = false;
	public boolean disableFling = false;
	public boolean disableScrollListener = false;
	public int messageViewId = -1;
	public String emptyText;
	public int maxLimit = Integer.MAX_VALUE;
	public int maxViewCount;
	public int itemPerRow = 1;
	public int mode = 2;
	public int pageSize = 10;
	public List<View> headerViews = new ArrayList<>();
	public List<View> footerViews = new ArrayList<>();
	public int convertViewId;
	protected BindAttrs bindAttrs;
	protected CustomAttrs customAttrs;
	private boolean enableEmptyView = true;
	private RecyclerBinder recyclerBinder;
	private int autoHeight;

	public CRecyclerView(Context context) {
		super(context);
		initView(context, null);
	}

	public CRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public CRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		ViewAttrsHelper.setup(context, attrs, this);
		setLayoutManager(new LinearLayoutManager(context));
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Attributes are read after initView has already set a default LinearLayoutManager, so the
		// manager chosen below by cmode replaces that default one.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CRecyclerView);
		//obtain custom attr object
		customAttrs = CustomAttrs.create(context, attrs, this);
		if (customAttrs.screenWidth == 0) {
			customAttrs.screenWidth = ViewUtil.getScreenWidth(this);
		}
		if (customAttrs.screenHeight == 0) {
			customAttrs.screenHeight = ViewUtil.getScreenHeight(this);
		}
		/* max item count to display */
		maxLimit = a.getInteger(R.styleable.CRecyclerView_cmaxLimit, Integer.MAX_VALUE);
		/* custom view count to display */
		maxViewCount = a.getInteger(R.styleable.CRecyclerView_cmaxViewCount, 0);
		/* columns number a row */
		itemPerRow = a.getInteger(R.styleable.CRecyclerView_citemPerRow, itemPerRow);
		/* direction */
		mode = a.getInteger(R.styleable.CRecyclerView_cmode,
				!(this instanceof GalleryView) && !(this instanceof OptionView) ? 2 : 1);
		/* display view template */
		convertViewId = a.getResourceId(R.styleable.CRecyclerView_convertViewId, -1);
		/* if no data ,display a tip text */
		enableEmptyView = a.getBoolean(R.styleable.CRecyclerView_enableEmptyView, true);
		// When enableEmptyView is false, messageViewId keeps its field value of -1 and no message
		// template is assigned.
		if (enableEmptyView) {
			messageViewId = a.getResourceId(R.styleable.CRecyclerView_messageViewId, R.layout.v_list_message);
		}
		disableRefresh = a.getBoolean(R.styleable.CRecyclerView_disableRefresh, false);
		disableMore = a.getBoolean(R.styleable.CRecyclerView_disableMore, false);
		disableFling = a.getBoolean(R.styleable.CRecyclerView_disableFling, false);
		disableScrollListener = a.getBoolean(R.styleable.CRecyclerView_disableScrollListener, false);
		// The scroll listener is registered here at construction time. Setting
		// disableScrollListener later has no effect on this listener.
		if (!disableScrollListener) {
			addOnScrollListener(scrollListener);
		}
		autoMore = a.getBoolean(R.styleable.CRecyclerView_autoMore, autoMore);
		pageSize = a.getInt(R.styleable.CRecyclerView_pageSize, pageSize);
		emptyText = a.getString(R.styleable.CRecyclerView_rv_emptyText);

		/* begin to init layout */
		if (mode == 1) {
			setLayoutManager(new GridLayoutManager(getContext(), itemPerRow));
			autoHeight = a.getInt(R.styleable.CRecyclerView_autoHeight, autoHeight);
			setNestedScrollingEnabled(false);
		} else {
			setLayoutManager((mode == 2)
					? new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
					: new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		}

		int itemDecoration = a.getInt(R.styleable.CRecyclerView_citemDecoration, 0);
		int itemDecorationTopBottom = a.getInt(R.styleable.CRecyclerView_citemDecorationTopBottom, 0);
		int itemDecorationLeftRight = a.getInt(R.styleable.CRecyclerView_citemDecorationLeftRight, 0);
		int itemDecorationRight = a.getInt(R.styleable.CRecyclerView_citemDecorationRight, 0);
		int itemDecorationBottom = a.getInt(R.styleable.CRecyclerView_citemDecorationBottom, 0);

		// Each spacing value is a design-size number scaled to the screen. For example, 20 on a
		// 750-wide design becomes about 2.7% of the screen width. Any exception while scaling is
		// printed and skips the decorations that have not been added yet.
		try {
			if (itemDecoration > 0) {
				addItemDecoration(new SpacingItemDecoration(ViewUtil.scaleWidth((float) itemDecoration / DisplayConfig.designWidth)));
			}

			// The decorations are applied on top of each other, so setting both citemDecoration
			// and the per-side attributes adds their offsets together.
			if (itemDecorationTopBottom > 0 || itemDecorationLeftRight > 0) {
				addItemDecoration(new SpacingItemDecoration(ViewUtil.scaleHeight((float) itemDecorationTopBottom / DisplayConfig.designHeight), ViewUtil.scaleWidth((float) itemDecorationLeftRight / DisplayConfig.designWidth)));
			}
			if (itemDecorationRight > 0 || itemDecorationBottom > 0) {
				addItemDecoration(new SpacingItemDecoration(0, ViewUtil.scaleHeight((float) itemDecorationBottom / DisplayConfig.designHeight), 0, ViewUtil.scaleWidth((float) itemDecorationRight / DisplayConfig.designWidth)));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The TypedArray is recycled only after every attribute has been read. Reading from it
		// after this point is not allowed.
		a.recycle();

	}

	/**
	 * 填充数据列表
	 */
	public void fillList(List<JSONObject> arr) {
		getRecyclerBinder().fill(arr);
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		// With disableFling, the velocity is divided by 1000 instead of being dropped. A 5000 px/s
		// fling becomes 5, which is normally below the minimum fling velocity.
		if (disableFling) {
			velocityX = velocityX / 1000;
			velocityY = velocityY / 1000;
		}
		return super.fling(velocityX, velocityY);
	}

	@Override
	public BindAttrs getBindAttrs() {
		return bindAttrs;
	}

	@Override
	public CustomAttrs getCustomAttrs() {
		return customAttrs;
	}

	/**
	 * 转换成结构数据
	 */
	public List<JSONObject> getList() {
		// Any failure while reaching the adapter list is reported as null, not as an empty list.
		List<JSONObject> list;
		try {
			list = getRecyclerBinder().getAdapter().getList();
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	@Override
	public String getMappingValue() {
		String value = null;
		try {
			// requireNonNull turns a null list into an exception, so a missing list yields a null
			// mapping value instead of the string "null".
			value = Objects.requireNonNull(getRecyclerBinder().getAdapter().getList()).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public RecyclerBinder getRecyclerBinder() {
		// The binder is created lazily on first use and then reused.
		if (recyclerBinder == null) {
			recyclerBinder = new RecyclerBinder<>(this);
		}
		return recyclerBinder;
	}

	public ScrollTracker getRecyclerViewEvent() {
		return recyclerViewEvent;
	}

	/**
	 * get the first index which in show range
	 * if return null, it means there is no content here
	 *
	 * @return [firstVisible,lastVisible], it's an array like [4,8]
	 */
	public int[] getVisibleItem() {
		int[] range = null;
		// Only LinearLayoutManager (which GridLayoutManager extends) gives a range. Other layout
		// managers give null, and callers treat that as no content.
		if (getLayoutManager() instanceof LinearLayoutManager) {
			range = new int[]{
					((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition(),
					((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition()};
		}
		return range;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure flag is passed through ViewAttrsHelper so that custom attributes are applied
		// to the measured size only while the flag allows it.
		attrsPending = ViewAttrsHelper.applyIfNeeded(customAttrs, attrsPending);
	}

	/**
	 * passes touch events to the scroll tracker and the gesture detector
	 */
	@Override
	@CallSuper
	public boolean onTouchEvent(MotionEvent event) {
		// On touch down, a scroll still marked as running is ended before a new range snapshot is
		// taken. On touch up, onTouchEnd runs only when no scroll is running; otherwise the IDLE
		// scroll state ends it.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (recyclerViewEvent.scrolling) {
					recyclerViewEvent.onTouchEnd();
				}
				recyclerViewEvent.snapshotVisibleRange();
				break;
			case MotionEvent.ACTION_UP:
				if (!recyclerViewEvent.scrolling) {
					recyclerViewEvent.onTouchEnd();
				}
				break;
		}
		// The gesture detector sees every event before RecyclerView does, so the tracker's fling
		// and scroll callbacks fire alongside normal scrolling.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public void setAutoHeight(int currentCount) {
		if (this.autoHeight > 0) {
			// The height is the row height times the number of rows, rounded up. For example, 7
			// items with 3 per row and a row height of 100 give 100 * ceil(7/3) = 300.
			getCustomAttrs().setFixedHeight((int) (this.autoHeight * Math.ceil((currentCount * 1.0 / this.itemPerRow))));
			getCustomAttrs().applyAttrs();
		}
	}

	@Override
	public void setBindAttrs(BindAttrs bindAttrs) {
		this.bindAttrs = bindAttrs;
	}

	@Override
	public void setCustomAttrs(CustomAttrs customAttrs) {
		this.customAttrs = customAttrs;
		this.customAttrs.applyAttrs();
	}

	/**
	 * 获取数据,并转换成 view
	 */
	@Override
	public void setMappingValue(String mappingValue) {
		// 获取 JSONArray
		try {
			// The adapter is initialised before parsing, so an unparseable value leaves it
			// initialised but not filled.
			getRecyclerBinder().initAdapter();
			List<JSONObject> list;
			// An empty string or "[{}]" is treated as an empty list and clears the items.
			if (TextUtils.isEmpty(mappingValue) || "[{}]".equals(mappingValue)) {
				list = JsonUtils.jsonArrayToList(new JSONArray());
			} else {
				JSONArray ja = new JSONArray(mappingValue);
				// Arrays longer than maxLimit are cut to their first maxLimit entries. For
				// example, with a limit of 5, a 12-entry array keeps entries 0 to 4.
				if (ja.length() > maxLimit) {
					JSONArray arr = new JSONArray();
					for (int i = 0; i < maxLimit; i++) {
						arr.put(ja.get(i));
					}
					ja = arr;
				}
				list = JsonUtils.jsonArrayToList(ja);
			}
			fillList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setRecyclerViewEvent(ScrollTracker recyclerViewEvent) {
		this.recyclerViewEvent = recyclerViewEvent;
		// The tracker is bound back to this view, because its range queries and its handler's
		// adapter refresh go through recyclerView.
		this.recyclerViewEvent.setRecyclerView(CRecyclerView.this);
	}

	/**
	 * @see ScrollTracker
	 */
	public ScrollTracker recyclerViewEvent = new ScrollTracker(CRecyclerView.this);

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					if (recyclerViewEvent.scrolling) {
						recyclerViewEvent.onTouchEnd();
					}
					break;
				// Dragging and settling take a range snapshot only when no scroll is already being
				// tracked, so the baseline range is kept during one gesture.
				case RecyclerView.SCROLL_STATE_DRAGGING:
					if (recyclerViewEvent.scrolling) {
						return;
					}
					recyclerViewEvent.snapshotVisibleRange();
					break;
				case RecyclerView.SCROLL_STATE_SETTLING:
					if (recyclerViewEvent.scrolling) {
						return;
					}
					recyclerViewEvent.snapshotVisibleRange();
					break;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Programmatic and fling scrolls are forwarded only while a touch scroll is active,
			// with null events.
			if (recyclerViewEvent.scrolling) {
				recyclerViewEvent.handleScroll(null, null, dx, dy);
			}
		}
	};
	private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
			return recyclerViewEvent.handleFling(downEvent, currentEvent, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
			return recyclerViewEvent.handleScroll(downEvent, currentEvent, distanceX, distanceY);
		}
	});

	/**
	 * Custom view decoration
	 */
	public static class SpacingItemDecoration extends ItemDecoration {

		private int left;
		private int right;
		private int bottom;
		private int top;

		/**
		 * Retrieve any offsets for the given item. Each field of <code>outRect</code> specifies
		 * the number of pixels that the item view should be inset by, similar to padding or margin.
		 *
		 * @param outRect Rect to receive the output.
		 * @param view    The child view to decorate
		 * @param parent  RecyclerView this ItemDecoration is decorating
		 * @param state   The current state of RecyclerView.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = left;
			outRect.right = right;
			outRect.bottom = bottom;
			outRect.top = top;
		}

		/**
		 * 相同距离
		 *
		 * @param space
		 */
		public SpacingItemDecoration(int space) {
			// One value gives equal spacing on all four sides.
			bottom = top = left = right = space;
		}

		/**
		 * 横竖不相等的距离
		 *
		 * @param vertical   纵向
		 * @param horizontal 横向
		 */
		public SpacingItemDecoration(int vertical, int horizontal) {
			right = left = horizontal;
			top = bottom = vertical;
		}

		/**
		 * 上左下右不一样的
		 *
		 * @param top
		 * @param bottom
		 * @param left
		 * @param right
		 */
		public SpacingItemDecoration(int top, int bottom, int left, int right) {
			this.top = top;
			this.bottom = bottom;
			this.left = left;
			this.right = right;
		}
	}

	/**
	 * 扩展滑动事件
	 * 目前仅支持到可视区域的变更检测
	 *
	 * <br/><br/>
	 * <ol>
	 * <li>
	 * 设置 onTargetEntered 目标进入时的行为
	 * </li>
	 * <li>
	 * 设置 onTargetLeft 目标离开时的行为
	 * </li>
	 * </ol>
	 * <br/>
	 * 基础概念区分介绍：
	 * <br/><br/>
	 * 点击和滑动属于touch手势(touch事件)，其中 onScroll 的情形有所不同，当开始帶有速度的滑动时，将触发onfling，
	 * 如若依然按着屏幕没有松开，将一直触发 onScroll，直到手指离开屏幕,
	 * 如若手指已经离开了屏幕但是滑动的惯性速度依然在，
	 * 所以 ScrollTracker 里面有两个状态，一个是 scrolling 另一个是 fastFling
	 */
	public static class ScrollTracker {
		/**
		 * 事件发源 RecyclerView
		 */
		public CRecyclerView recyclerView;
		/**
		 * 屏蔽此次 fling
		 */
		private boolean suppressed;
		/**
		 * 目标所处位置
		 */
		private int targetPosition = -1;

		/**
		 * Creates a tracker without a RecyclerView; one is attached through setRecyclerViewEvent.
		 */
		public ScrollTracker() {
		}

		/**
		 * Detects events that affect the visible range of the viewport.
		 * Receives the RecyclerView parent module instance to operate.
		 */
		private ScrollTracker(final CRecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		private void setRecyclerView(CRecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		private int firstVisible;
		private int lastVisible;

		/**
		 * A listener fires only for the edge that changed, and updateTargetState may run twice
		 * when both edges move. Because the inViewport check repeats, the enter and leave
		 * callbacks still fire at most once per change.
		 */
		private void dispatchVisibleRange() {
			int[] bound = recyclerView.getVisibleItem();
			if (bound == null) return;
			int fv = bound[0];
			int lv = bound[1];
			if (fv != this.firstVisible) {
				this.firstVisible = fv;
				onFirstVisibleChanged(fv, lv);
				updateTargetState(fv, lv);
			}
			if (lv != this.lastVisible) {
				this.lastVisible = lv;
				onLastVisibleChanged(fv, lv);
				updateTargetState(fv, lv);
			}
		}

		/**
		 * first visible item changed listener
		 */
		public void onFirstVisibleChanged(int firstVisible, int lastVisible) {

		}

		public boolean isFastFling() {
			return fastFling;
		}

		/**
		 * Handles a scroll step and updates the visible range.
		 */
		@CallSuper
		public boolean handleScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
			// This locks on the Boolean object currently held in scrolling. Assigning a new value
			// swaps that object.
			synchronized (this.scrolling) {
				this.scrolling = true;
				// While a fast fling is running, a large scroll step suppresses the fling.
				if (this.fastFling) {
					// disable fling when large enough
					if (Math.abs(distanceY) > flingThreshold) {
						if (!this.suppressed) {
							this.suppressFling();
						}
						return false;
					}
					this.dispatchVisibleRange();
					if (!this.suppressed) {
						return false;
					}
					this.stopFling();
				}
				this.dispatchVisibleRange();
				return false;
			}
		}

		/**
		 * ensure when the position enter the viewport
		 */
		public void onTargetEntered() {

		}

		/**
		 * last visible item changed listener
		 */
		public void onLastVisibleChanged(int firstVisible, int lastVisible) {

		}

		@CallSuper
		public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// If the absolute velocity of the fling is higher than
			// 6000px/s we flag the fling state.
			this.fastFling = Math.abs(velocityY) > 6000f;
			// Reset the suppression flag.
			this.suppressed = false;
			return false;
		}

		/**
		 * ensure when the position leaves the viewport
		 */
		public void onTargetLeft() {

		}

		/**
		 * Calls onTargetEntered or onTargetLeft when the target position
		 * enters or leaves the visible range.
		 *
		 * @param firstVisible index of the first visible item.
		 * @param lastVisible  index of the last visible item.
		 */
		public void updateTargetState(final int firstVisible, final int lastVisible) {
			// A targetPosition of -1 means no target is set, and the enter and leave callbacks
			// never fire.
			if (this.targetPosition == -1) {
				return;
			}
			synchronized (this.inViewport) {
				// The range check is inclusive at both ends, so a target sitting exactly at the
				// first or last visible index counts as in view.
				if (firstVisible <= this.targetPosition && lastVisible >= this.targetPosition) {
					if (!this.inViewport) {
						this.inViewport = true;
						onTargetEntered();
					}
				} else {
					if (this.inViewport) {
						this.inViewport = false;
						onTargetLeft();
					}
				}
			}
		}

		private Boolean scrolling = false;
		private Boolean inViewport = false;
		private boolean fastFling = false;

		// Refreshes the visible item range once a fling has been stopped.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				try {
					// The refresh covers lastVisible - firstVisible + 1 items starting at
					// firstVisible. For a range of 4 to 8, that is 5 items. The empty-string
					// payload makes this a partial rebind.
					recyclerView.getAdapter().notifyItemRangeChanged(ScrollTracker.this.firstVisible, ScrollTracker.this.lastVisible - ScrollTracker.this.firstVisible + 1, "");
				} catch (Exception e) {
					// Ignore transient state exceptions and message no longer valid
					// exceptions at this point.
				}
				return false;
			}
		});

		@CallSuper
		public void snapshotVisibleRange() {
			int[] bound = recyclerView.getVisibleItem();
			if (bound == null) return;
			this.firstVisible = bound[0];
			this.lastVisible = bound[1];
		}

		@CallSuper
		public void onTouchEnd() {
			// scrolling is cleared before dispatching, so a handleScroll that arrives later starts
			// a new scroll.
			this.scrolling = false;
			// When the fling has stopped we want to forcefully update the view
			// to
			// ensure the final state is rendered correctly.
			if (this.fastFling) {
				this.stopFling();
			}

			this.dispatchVisibleRange();

		}

		@CallSuper
		public void suppressFling() {
			// When a fling is indicated, fling is suppressed as soon as scroll
			// is detected.
			this.suppressed = true;
		}

		@CallSuper
		public void stopFling() {
			this.fastFling = false;
			this.suppressed = false;
			// The refresh is posted through the handler so that it runs after the current scroll
			// callback instead of during it.
			this.handler.sendEmptyMessage(0);
		}

		/**
		 * 5% of the screen width.
		 */
		private final static int flingThreshold = (int) (DisplayConfig.screenWidth * 0.05d);
	}
}
