/*
 * Wires order screens to server data and keeps them in step. A list controller binds a recycler
 * view for one order state, and a detail controller binds the layout of a single order. Each
 * controller is built from an OrderLogicBuilder and registered in a static map keyed by State.
 * When its fragment is a CFragment, the entry is removed on destroy. Row and button clicks go
 * through an OperateListener, and cancel and finish post to the server before calling the static
 * notify methods. Those methods find the registered controllers, drop the acted-on row, reload the
 * list the order moves to and ask the detail screen to reload.
 */
package com.belmero.logic;

import android.view.View;

import base.BaseFragment;

import bind.binder.LayoutBinder;
import bind.binder.RecyclerBinder;
import bind.callback.DefaultBindListener;
import bind.listener.BindListener;
import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;
import bind.maker.SelectMaker;

import com.galrolor.baselibrary.R;
import com.galrolor.baselibrary.base.BaseApplication;
import com.galrolor.baselibrary.dialog.ConfirmHelper;

import entities.NotifyUpdateEntity;

import java.util.HashMap;
import java.util.Map;

import orm.AttrsHost;

import net.HttpResponse;

import obj.ViewHolderHelper;

import org.json.JSONObject;

import utils.Logger;

import view.CFragment;
import view.CRecyclerView;

/**
 * 开发注意事项：
 *
 * 通过静态方法bind()方法绑定到orderFilter。
 * 在使用createOrderListLogic方法 或者 createOrderDetailLogic方法 生成此类后，可以通过OrderLogic的静态方法notify系列来刷新所有订单列表和详情
 *
 * 注意事项：
 * 1. 详情加载时默认带上了"roleid"和"orderid"，列表加载时默认带上了"roleid"和"state"
 */
public class OrderLogic {

    /**
     * Collects the view ids and request values that createOrderListLogic or createOrderDetailLogic
     * read, and each setter returns the builder so calls can be chained. The view ids are boxed
     * Integers so that an unset one stays null, and both create methods skip wiring any button
     * whose id is null.
     */
    public static class OrderLogicBuilder {
        /**
         * Set by the constructor. In the list logic it names the CRecyclerView. In the detail
         * logic it names a child view, or the content view itself, that is cast to
         * AttrsHost.BindAttrsHolder.
         */
        Integer vListId;
        Integer vPayId;
        Integer vCancelId;
        Integer vFinishId;
        Integer vRefundId;
        Integer vRatingId;
        Integer vShowRefundId;
        Integer vShowRatingId;
        Integer vCommunicationId;
        Integer vRewardId;

        BaseFragment fragment;
        /**
         * roleid is added to every list and detail request, but orderid is read only by the detail
         * logic, so setOrderid must be called before a detail controller loads.
         */
        String roleid, orderid;
        /**
         * Read only by the list logic, both as its registry key and, through its value, as the
         * "state" request parameter. The detail logic always registers under State.Detail instead.
         */
        State state;

        /**
         * Takes the four values both create methods need, while orderid and every button id stay
         * unset until the chained setters run.
         */
        public OrderLogicBuilder(BaseFragment fragment, int listid, String roleid, State state) {
            this.fragment = fragment;
            this.vListId = listid;
            this.roleid = roleid;
            this.state = state;
        }

        public OrderLogicBuilder setCancelId(int vCancelId) {
            this.vCancelId = vCancelId;
            return this;
        }

        public OrderLogicBuilder setCommunicationId(int vCommunicationId) {
            this.vCommunicationId = vCommunicationId;
            return this;
        }

        public OrderLogicBuilder setFinishId(int vFinishId) {
            this.vFinishId = vFinishId;
            return this;
        }

        public OrderLogicBuilder setOrderid(String orderid) {
            this.orderid = orderid;
            return this;
        }

        public OrderLogicBuilder setPayId(int vPayId) {
            this.vPayId = vPayId;
            return this;
        }

        public OrderLogicBuilder setRatingId(int vRatingId) {
            this.vRatingId = vRatingId;
            return this;
        }

        public OrderLogicBuilder setRefundId(int vRefundId) {
            this.vRefundId = vRefundId;
            return this;
        }

        public OrderLogicBuilder setRewardId(int vRewardId) {
            this.vRewardId = vRewardId;
            return this;
        }

        public OrderLogicBuilder setShowRatingId(int vShowRatingId) {
            this.vShowRatingId = vShowRatingId;
            return this;
        }

        public OrderLogicBuilder setShowRefundId(int vShowRefundId) {
            this.vShowRefundId = vShowRefundId;
            return this;
        }
    }

    /**
     * Keys the registry of live controllers and carries the number sent as the "state" parameter
     * of list requests. Null and Over are never registered or notified by the code here.
     */
    public enum State {
        Null(0), NonPay(10), NonDeliver(40), NonFinish(50), Finish(100), Over(1), Detail(-10);

        private int value;

        State(int value) {
            this.value = value;
        }
    }

    /**
     * Holds one controller per State, so binding a second list with the same state replaces the
     * first. Only one detail controller can be registered at a time, since every detail uses
     * State.Detail.
     */
    private static final Map<State, OrderLogic> orderFilter = new HashMap<>();

    private RecyclerBinder orderBinder;
    private OrderLogicBuilder builder;

    /**
     * Created with this before builder is assigned, so its builder field starts null. Each create
     * method calls setOrderLogic after setting builder to fill it in.
     */
    private OperateListener operateListener = new OperateListener(this);

    /**
     * Receives the clicks a controller wires up. Pay, cancel and finish have behaviour here, while
     * the refund, rating, communication, reward, detail and load-success methods are empty and can
     * be overridden by a subclass passed to setOperateListener.
     */
    public static class OperateListener {

        /**
         * Row index of the last list click, written by setCurrent before each list handler runs,
         * and read by the notify methods to remove that row. Detail-screen clicks never call
         * setCurrent.
         */
        private int position;
        private OrderLogic orderLogic;
        private OrderLogicBuilder builder;

        /**
         * Public so subclasses can be instantiated by callers. Such an instance has no orderLogic
         * or builder until setOperateListener calls setOrderLogic.
         */
        public OperateListener() {}

        private OperateListener(OrderLogic orderLogic) {
            this.orderLogic = orderLogic;
        }

        /**
         * Also copies builder, which cancel and finish read for the fragment and roleid. The
         * private constructor alone leaves builder null.
         */
        private void setOrderLogic(OrderLogic orderLogic) {
            this.orderLogic = orderLogic;
            this.builder = orderLogic.builder;
        }

        private void setCurrent(int position) {
            this.position = position;
        }

        /**
         * Sends no request. If the fragment is not blocked from loading, it goes straight to
         * notifyPaySuccess, and any exception is logged rather than thrown.
         */
        public void onPayClick(int position, ViewHolderHelper holder, final JSONObject data, final Object o) {
            try {
                if(orderLogic.builder.fragment.isLoadBlocked()) return;

                orderLogic.notifyPaySuccess();
            } catch (Exception ex) {
                Logger.logThrowable(OrderLogic.class, ex);
            }
        }

        public void showDetail(int position, ViewHolderHelper holder, JSONObject data, Object o) {}

        /**
         * Asks the user to confirm with a dialog, and the runnable given as the action posts
         * "complex_order_cancel" with roleid and the row's orderid. The fragment shows loading
         * between onStart and onFinish, and onSuccess calls notifyCancelSuccess to update every
         * registered screen.
         */
        public void onCancelClick(int position, ViewHolderHelper holder, final JSONObject data, final Object o) {
            try {
                final String orderid = data.optString("orderid");
                ConfirmHelper.showWithAction(
                        builder.fragment.getActivity(),
                        BaseApplication.appContext.getString(R.string.str_base_logic_10001),
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Checked when the user confirms rather than when the dialog
                                    // opens, so a load started while the dialog was up still
                                    // blocks the request.
                                    if (builder.fragment.isLoadBlocked())
                                        return;

                                    // This maker is not created by a binder, so the list intercept
                                    // does not apply, and roleid and orderid are put here
                                    // explicitly.
                                    new ExecuteMaker().setExecuteType(BaseMaker.ActionType.execute)
                                            .setPostKey("complex_order_cancel").putParam("roleid", builder.roleid)
                                            .putParam("orderid", orderid).setListener(new DefaultBindListener() {
                                        @Override
                                        public void onStart() {
                                            builder.fragment.setLoading(true);

                                        }

                                        @Override
                                        public void onFinish() {
                                            builder.fragment.setLoading(false);
                                        }

                                        @Override
                                        public void onSuccess(HttpResponse response) {
                                            // Static call made through the instance. It removes
                                            // the row at the NonDeliver list's recorded position,
                                            // then reloads the Finish list and the detail.
                                            orderLogic.notifyCancelSuccess();
                                        }
                                    }).execute();
                                } catch (Exception ex) {
                                    Logger.logThrowable(OrderLogic.class, ex);
                                }
                            }
                        });

            } catch (Exception ex) {
                Logger.logThrowable(OrderLogic.class, ex);
            }
        }

        /**
         * Follows the same confirm-then-post flow as onCancelClick, using the
         * "complex_order_finish" key. On success it calls notifyFinishSuccess, which removes the
         * row from the NonFinish list and reloads the Finish list.
         */
        public void onFinishClick(int position, ViewHolderHelper holder, final JSONObject data, final Object o) {
            try {
                final String orderid = data.optString("orderid");
                ConfirmHelper.showWithAction(
                        builder.fragment.getActivity(),
                        BaseApplication.appContext.getString(R.string.str_base_logic_10002),
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (builder.fragment.isLoadBlocked())
                                        return;

                                    new ExecuteMaker().setExecuteType(BaseMaker.ActionType.execute)
                                            .setPostKey("complex_order_finish").putParam("roleid", builder.roleid)
                                            .putParam("orderid", orderid).setListener(new DefaultBindListener() {
                                        @Override
                                        public void onStart() {
                                            builder.fragment.setLoading(true);
                                        }

                                        @Override
                                        public void onFinish() {
                                            builder.fragment.setLoading(false);
                                        }

                                        @Override
                                        public void onSuccess(HttpResponse response) {
                                            orderLogic.notifyFinishSuccess();
                                        }
                                    }).execute();
                                } catch (Exception ex) {
                                    Logger.logThrowable(OrderLogic.class, ex);
                                }
                            }
                        });
            } catch (Exception ex) {
                Logger.logThrowable(OrderLogic.class, ex);
            }
        }

        public void onRefundClick(int position, ViewHolderHelper holder, JSONObject data, Object o) {}

        public void onRatingClick(int position, ViewHolderHelper holder, JSONObject data, Object o) {}

        public void showRefund(int position, ViewHolderHelper holder, JSONObject data, Object o) {}

        public void showRating(int position, ViewHolderHelper holder, JSONObject data, Object o) {}

        public void onCommunicationClick(int position, ViewHolderHelper holder, JSONObject data, Object o) {}

        public void onRewardClick(int position, ViewHolderHelper holder, JSONObject data, Object o) {}

        /**
         * 订单详情加载成功回调
         */
        public void onLoadSuccess(HttpResponse response) {}
    }

    /**
     * Replaces the default listener and points it at this controller. The click closures read
     * logic.operateListener at click time, so calling this after create still reroutes later
     * clicks, and the notify methods then read position from the new listener.
     */
    public OrderLogic setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
        this.operateListener.setOrderLogic(this);
        return this;
    }

    /**
     * Registers the controller under state, replacing any earlier one. For a CFragment it also
     * sets a destroy listener that unbinds the state. For any other fragment the entry stays until
     * unbind is called.
     */
    public static void bind(final State state, OrderLogic logic) {
        orderFilter.put(state, logic);

        if (logic.builder.fragment instanceof CFragment) {
            logic.builder.fragment.setDestroyListener(new CFragment.DestroyListener() {

                @Override
                public void onDestroy() {
                    // Removes by state, not by controller, so it removes whatever controller is
                    // registered under this state at destroy time.
                    unbind(state);
                    super.onDestroy();
                }
            });
        }
    }

    public static void unbind(State state) {
        orderFilter.remove(state);
    }

    /**
     * Binds a recycler list for one order state. It finds the CRecyclerView by vListId in the
     * fragment's content view, adds roleid and state to each request, wires row and button clicks
     * to the OperateListener, reloads on "notify_delay_load", and finally registers under
     * builder.state.
     */
    public static OrderLogic createOrderListLogic(final OrderLogicBuilder builder) {
        OrderLogic logic = new OrderLogic();
        logic.builder = builder;
        logic.operateListener.setOrderLogic(logic);

        // init orderBinder
        {
            // The cast throws ClassCastException if vListId names a view that is not a
            // CRecyclerView.
            logic.orderBinder = new RecyclerBinder((CRecyclerView) builder.fragment.getContentView().findViewById(builder.vListId));
            logic.orderBinder.monitor(builder.fragment);
            // Runs before every execute request the binder makes, so first loads and reloads all
            // carry roleid and the numeric state. For example, a NonDeliver list sends state 40.
            logic.orderBinder.setMakerIntercept(new BindListener() {

                @Override
                public void beforeExecute(ExecuteMaker maker) {
                    maker.putParam("roleid", builder.roleid);
                    maker.putParam("state", builder.state.value);
                }
            });

            logic.orderBinder.setOnSetDataListener(new RecyclerBinder.OnSetDataListener() {

                @Override
                public void setData(final int position, final ViewHolderHelper holder, final JSONObject data, final Object pojo) {
                    // Called for each bound row. Click listeners are set again every time so that
                    // they capture this row's position, holder, data and pojo.
                    super.setData(position, holder, data, pojo);

                    // detail
                    holder.rootView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Recording the position when a row opens its detail lets a later
                            // action from the detail screen remove that same row. For example,
                            // opening row 3 of the NonPay list stores 3, and paying from the
                            // detail makes notifyPaySuccess remove row 3 there.
                            logic.operateListener.setCurrent(position);
                            logic.operateListener.showDetail(position, holder, data, pojo);
                        }
                    });

                    // pay
                    if (builder.vPayId != null) {
                        holder.findView(builder.vPayId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.onPayClick(position, holder, data, pojo);
                            }
                        });
                    }

                    // cancel
                    if (builder.vCancelId != null) {
                        holder.findView(builder.vCancelId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.onCancelClick(position, holder, data, pojo);
                            }
                        });
                    }

                    // finish
                    if (builder.vFinishId != null) {
                        holder.findView(builder.vFinishId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.onFinishClick(position, holder, data, pojo);
                            }
                        });
                    }

                    // refund
                    if (builder.vRefundId != null) {
                        holder.findView(builder.vRefundId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.onRefundClick(position, holder, data, pojo);
                            }
                        });
                    }

                    // rating
                    if (builder.vRatingId != null) {
                        holder.findView(builder.vRatingId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.onRatingClick(position, holder, data, pojo);
                            }
                        });
                    }

                    // communication
                    if (builder.vCommunicationId != null) {
                        holder.findView(builder.vCommunicationId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.onCommunicationClick(position, holder, data, pojo);
                            }
                        });
                    }

                    // show refund
                    if (builder.vShowRefundId != null) {
                        holder.findView(builder.vShowRefundId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.showRefund(position, holder, data, pojo);
                            }
                        });
                    }

                    // show rating
                    if (builder.vShowRatingId != null) {
                        holder.findView(builder.vShowRatingId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.showRating(position, holder, data, pojo);
                            }
                        });
                    }

                    // reward
                    if (builder.vRewardId != null) {
                        holder.findView(builder.vRewardId).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logic.operateListener.setCurrent(position);
                                logic.operateListener.onRewardClick(position, holder, data, pojo);
                            }
                        });
                    }
                }
            });
        }

        // Only the "notify_delay_load" tag triggers a reload, through loadNew. Other tags are
        // ignored, and unlike the detail listener, the base onNotifyUpdate is not called.
        builder.fragment.setNotifyUpdateListener(new CFragment.NotifyUpdateListener() {

            @Override
            public void onNotifyUpdate(NotifyUpdateEntity entity) {
                switch (entity.notifyTag) {
                    case "notify_delay_load":
                        logic.orderBinder.loadNew();
                        break;
                    default:
                        break;
                }
            }
        });

        // Registered last, after the binder and listeners exist, so the notify methods only ever
        // see a fully wired controller.
        bind(builder.state, logic);

        return logic;
    }

    /**
     * Binds one order's layout. It adds roleid and orderid to each select request, wires the
     * detail buttons to the OperateListener, reloads on "notify_reload" or "notify_create",
     * forwards each successful load to onLoadSuccess, and registers under State.Detail.
     */
    public static OrderLogic createOrderDetailLogic(final OrderLogicBuilder builder) {
        OrderLogic logic = new OrderLogic();
        logic.builder = builder;
        logic.operateListener.setOrderLogic(logic);

        // detailBinder
        final LayoutBinder detailBinder;
        {
            // vListId may name the content view itself or a child of it, and either must implement
            // AttrsHost.BindAttrsHolder or the cast throws.
            AttrsHost.BindAttrsHolder listHolder = (AttrsHost.BindAttrsHolder) (builder.fragment.getContentView().getId() == builder.vListId
                    ? builder.fragment.getContentView()
                    : builder.fragment.getContentView().findViewById(builder.vListId));
                    detailBinder = new LayoutBinder(listHolder);

                    detailBinder.monitor(builder.fragment);
                    // Runs before each select, so every load and reload of the detail asks for
                    // builder.orderid under builder.roleid.
                    detailBinder.setMakerIntercept(new BindListener() {

                        @Override
                        public void beforeSelect(SelectMaker maker) {
                            maker.putParam("roleid", builder.roleid);
                            maker.putParam("orderid", builder.orderid);
                        }
                    });

                    // pay
                    if (builder.vPayId != null) {
                        builder.fragment.getContentView().findViewById(builder.vPayId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Detail buttons pass position 0, a null holder and a null pojo.
                                // They read getBindData at click time so the handler sees the most
                                // recently loaded order, and they never call setCurrent.
                                logic.operateListener.onPayClick(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // cancel
                    if (builder.vCancelId != null) {
                        builder.fragment.getContentView().findViewById(builder.vCancelId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.onCancelClick(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // finish
                    if (builder.vFinishId != null) {
                        builder.fragment.getContentView().findViewById(builder.vFinishId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.onFinishClick(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // refund
                    if (builder.vRefundId != null) {
                        builder.fragment.getContentView().findViewById(builder.vRefundId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.onRefundClick(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // rating
                    if (builder.vRatingId != null) {
                        builder.fragment.getContentView().findViewById(builder.vRatingId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.onRatingClick(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // showRefund
                    if (builder.vShowRefundId != null) {
                        builder.fragment.getContentView().findViewById(builder.vShowRefundId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.showRefund(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // communication
                    if (builder.vCommunicationId != null) {
                        builder.fragment.getContentView().findViewById(builder.vCommunicationId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.onCommunicationClick(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // reward
                    if (builder.vRewardId != null) {
                        builder.fragment.getContentView().findViewById(builder.vRewardId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.onRewardClick(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }

                    // showRating
                    if (builder.vShowRatingId != null) {
                        builder.fragment.getContentView().findViewById(builder.vShowRatingId).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                logic.operateListener.showRating(0, null, detailBinder.getBindData(), null);
                            }
                        });
                    }
        }

        // Either tag reloads the detail, and notifyDetailChange sends "notify_reload" to reach
        // this branch. Any other tag only runs the base method.
        builder.fragment.setNotifyUpdateListener(new CFragment.NotifyUpdateListener() {

            @Override
            public void onNotifyUpdate(NotifyUpdateEntity entity) {
                super.onNotifyUpdate(entity);
                switch (entity.notifyTag) {
                    case "notify_reload":
                    case "notify_create":
                        detailBinder.load();
                        break;
                }
            }
        });

        // After the base success handling, passes the response to onLoadSuccess, where a subclass
        // can read the loaded order.
        detailBinder.setConnectCallback(new DefaultBindListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                super.onSuccess(response);
                logic.operateListener.onLoadSuccess(response);
            }
        });

        // Always registers under State.Detail, whatever builder.state holds, so a second detail
        // replaces the first in the registry.
        bind(State.Detail, logic);

        return logic;
    }

    /**
     * Has the same effect as notifyFinishSuccess: it removes the row at the NonFinish list's
     * recorded position, reloads the Finish list, then reloads the detail. A state with no
     * registered controller is skipped.
     */
    public static void notifyRefundSuccess() {
        OrderLogic logic;
        if (orderFilter.containsKey(State.NonFinish)) {
            logic = orderFilter.get(State.NonFinish);
            // Removes by position rather than by order id, so it relies on position still pointing
            // at the acted-on row.
            logic.orderBinder.remove(logic.operateListener.position);
            logic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.Finish)) {
            logic = orderFilter.get(State.Finish);
            logic.orderBinder.loadNew();
        }

        notifyDetailChange();
    }

    /**
     * Removes the order's row from the NonDeliver list and reloads the Finish list, then the
     * detail.
     */
    public static void notifyCancelSuccess() {
        OrderLogic logic;
        if (orderFilter.containsKey(State.NonDeliver)) {
            logic = orderFilter.get(State.NonDeliver);
            logic.orderBinder.remove(logic.operateListener.position);
            logic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.Finish)) {
            logic = orderFilter.get(State.Finish);
            logic.orderBinder.loadNew();
        }

        notifyDetailChange();
    }

    /**
     * Removes nothing, and only the Finish list and the detail reload.
     */
    public static void notifyRatingSuccess() {
        OrderLogic logic;
        if (orderFilter.containsKey(State.Finish)) {
            logic = orderFilter.get(State.Finish);
            logic.orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    public static void notifyFinishSuccess() {
        OrderLogic logic;
        if (orderFilter.containsKey(State.NonFinish)) {
            logic = orderFilter.get(State.NonFinish);
            logic.orderBinder.remove(logic.operateListener.position);
            logic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.Finish)) {
            logic = orderFilter.get(State.Finish);
            logic.orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    /**
     * For example, a user taps pay on row 2 of the NonPay list, and setCurrent stores 2. Row 2 is
     * then removed from that list, the NonDeliver list calls loadNew to fetch the order in its new
     * state, and the detail reloads if one is bound.
     */
    public static void notifyPaySuccess() {
        OrderLogic logic;
        if (orderFilter.containsKey(State.NonPay)) {
            logic = orderFilter.get(State.NonPay);
            logic.orderBinder.remove(logic.operateListener.position);
            logic.orderBinder.notifyDataSetChanged();
        }
        if (orderFilter.containsKey(State.NonDeliver)) {
            logic = orderFilter.get(State.NonDeliver);
            logic.orderBinder.loadNew();
        }
        notifyDetailChange();
    }

    /**
     * Does not load the detail directly. It sends "notify_reload" through the detail fragment,
     * which is the tag the detail controller's update listener handles with detailBinder.load(),
     * and nothing happens if no detail is bound.
     */
    public static void notifyDetailChange() {
        OrderLogic logic;
        if (orderFilter.containsKey(State.Detail)) {
            logic = orderFilter.get(State.Detail);
            logic.builder.fragment.sendNotify("notify_reload", null, 0);
        }
    }

    /**
     * Like most checks below, it calls equals on orderState, so a null state throws
     * NullPointerException.
     */
    public static boolean finishRating(String orderState) {
        return orderState.equals("100");
    }

    /**
     * 是否可以评价
     */
    public static boolean canRating(String orderState) {
        return orderState.equals("10");
    }

    /**
     * 是否可以继续沟通
     */
    public static boolean canCommunication(String orderState) {
        // True for every code except "90" and "100", including unknown codes.
        return !orderState.equals("90") && !orderState.equals("100");
    }

    // 是否可以付款
    public static boolean canPay(String orderState) {
        // Performs the same test as canRating, so both are true only for "10".
        return orderState.equals("10");
    }

    // 是否可以取消
    public static boolean canCancel(String orderState) {
        // Puts the literal first, so a null orderState gives false instead of throwing.
        return "40".equals(orderState);
    }

    // 是否可以退款
    public static boolean canRefund(String orderState, String refundState) {
        // A null refundState gives false, but a null orderState throws.
        return orderState.equals("50") && "10".equals(refundState);
    }

    // 是否可以确认收货
    public static boolean canFinish(String orderState) {
        return orderState.equals("50");
    }

    // 是否可以打赏
    public static boolean canReward(String orderState, String rewardState) {
        // rewardState is read only when orderState is "100", so a null rewardState throws only in
        // that case.
        return orderState.equals("100") && rewardState.equals("0");
    }

    // 是否完结退款流程
    public static boolean finishRefund(String refundState) {
        // True for "100" or "15", the same two refund codes that getOrderState checks before the
        // order code.
        return refundState.equals("100") || refundState.equals("15");
    }

    /**
     * 订单状态的显示文字
     */
    public static String getOrderState(String orderState, String refundState) {
        // Refund codes are checked first and take priority: orderState "100" with refundState "15"
        // yields str_base_logic_10007, not 10006. A switch on a null String throws
        // NullPointerException.
        switch (refundState) {
            case "15":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10007);
            case "100":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10008);
        }

        switch (orderState) {
            case "15":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10004);
            case "90":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10005);
            case "100":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10006);
        }

        // Codes outside both switches, such as orderState "10", get an empty label here, whereas
        // getFullOrderState also labels "10", "50" and "40".
        return "";
    }

    /**
     * 订单状态的显示文字
     */
    public static String getFullOrderState(String orderState, String refundState) {
        // Uses the same priority as getOrderState, so the refund labels take precedence over any
        // order code.
        switch (refundState) {
            case "15":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10007);
            case "100":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10008);
        }

        switch (orderState) {
            case "10":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10009);
            case "50":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10010);
            case "40":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10011);
            case "15":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10004);
            case "90":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10005);
            case "100":
                return BaseApplication.appContext.getString(R.string.str_base_logic_10006);
        }

        // Any other combination of codes yields an empty string.
        return "";
    }
}
