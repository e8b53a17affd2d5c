/*
 * Delivers in-app notifications to registered listeners, grouped by runtime class and keyed within
 * a class by hashCode. post and sendTo wrap the payload in a NotifyUpdateEntity and queue it on a
 * static handler, optionally delayed. Under the class lock that register and unregister also take,
 * the handler looks up listeners at delivery time and either broadcasts to the whole class or
 * calls one instance. Registration is therefore checked twice, once when posting and again when
 * delivering.
 */
package notify;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import entities.NotifyUpdateEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * App内部的观察者模式
 *
 * 在组件发生数据更新时，采用此方式通知观察了这个事件类型的组件
 *
 **/
public class NotifyCenter {

    /**
     * Listener class to its instances keyed by hashCode; a class is removed once its last instance
     * unregisters.
     */
    private volatile static Map<Class, SparseArray<NotifyListener>> listeners = new HashMap<>();
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes NotifyCenter, and
     * every onNotify runs on that thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (NotifyCenter.class) {
                NotifyUpdateEntity nue = (NotifyUpdateEntity) msg.obj;
                // Lookup is by exact class, so posting for a parent class or an interface does not
                // reach instances of subclasses.
                SparseArray<NotifyListener> sparseArray = listeners.get(nue.notifyClass);
                if (sparseArray == null || sparseArray.size() == 0) {
                    return;
                }

                if (nue.notifyObjHashcode == 0) {
                    //notifyObjHashcode为0，表示需要通知所有的关联组件
                    // A copy is walked, so a listener that unregisters during the broadcast does
                    // not shift or drop the others.
                    SparseArray<NotifyListener> copy = sparseArray.clone();
                    int size = copy.size();
                    for (int i = 0; i < size; i++) {
                        copy.valueAt(i).onNotify(nue);
                    }
                } else {
                    //只通知指定实例的方法调用
                    if (sparseArray.indexOfKey(nue.notifyObjHashcode) < 0) {
                        return;
                    }
                    // The targeted instance must still be registered at delivery; otherwise the
                    // message is dropped.
                    sparseArray.get(nue.notifyObjHashcode).onNotify(nue);
                }
            }
        }
    };

    public static void register(NotifyListener notifyListener) {
        synchronized (NotifyCenter.class) {
            Class currCls = notifyListener.getClass();
            int hashCode = notifyListener.hashCode();
            SparseArray<NotifyListener> lists;
            // Two instances of one class with the same hashCode share a slot, and only the first
            // one registered is kept.
            if (listeners.containsKey(notifyListener.getClass())) {
                lists = listeners.get(currCls);
            } else {
                lists = new SparseArray<>();
                listeners.put(currCls, lists);
            }
            //如果未注册的话才注册
            if (lists.indexOfKey(hashCode) < 0)
                lists.append(hashCode, notifyListener);
        }
    }

    /**
     * 发送消息至某个指定的组件
     *
     * @param notifyPostItem 消息的内容
     * @param delay          延迟投递，单位毫秒
     */
    public static void sendTo(NotifyListener notifyListener, NotifyUpdateEntity notifyPostItem, long delay) {
        // The listener's class and hashCode overwrite the entity's fields, so delivery goes to
        // this one instance and replaces any target set earlier.
        if (!listeners.containsKey(notifyListener.getClass()))
            return;
        notifyPostItem.notifyClass = notifyListener.getClass();
        notifyPostItem.notifyObjHashcode = notifyListener.hashCode();
        Message msg = handler.obtainMessage();
        msg.obj = notifyPostItem;
        handler.sendMessageDelayed(msg, delay);
    }

    public static <T extends NotifyListener> void post(Class<T> cls, String methodName) {
        post(cls, methodName, null, 0);
    }

    public static <T extends NotifyListener> void post(Class<T> cls, String methodName, Object value) {
        post(cls, methodName, value, 0);
    }

    /**
     * 发送数据同步的数据
     *
     * @param cls        广播类型
     * @param methodName 需要调用的方法
     * @param value      调用时需要的参数
     */
    public static <T extends NotifyListener> void post(Class<T> cls, String methodName, Object value, long delay) {
        // Nothing is queued when no listener of cls is registered now; a listener registered
        // before a delayed delivery still receives it.
        if (!listeners.containsKey(cls))
            return;

        NotifyUpdateEntity nue = new NotifyUpdateEntity(cls, methodName, value);
        Message msg = handler.obtainMessage();
        msg.obj = nue;
        handler.sendMessageDelayed(msg, delay);
    }


    public static void unregister(NotifyListener notifyListener) {
        synchronized (NotifyCenter.class) {
            Class currCls = notifyListener.getClass();
            int hashCode = notifyListener.hashCode();
            if (!listeners.containsKey(currCls)) return;
            SparseArray<NotifyListener> lists = listeners.get(currCls);
            lists.delete(hashCode);
            if (lists.size() == 0)
                listeners.remove(currCls);
        }
    }

}
