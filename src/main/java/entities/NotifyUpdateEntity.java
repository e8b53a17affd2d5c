package entities;

/**
 * One message of NotifyCenter: the listener class it goes to (and one instance of it when
 * notifyObjHashcode is not 0), its tag and its value.
 */
public class NotifyUpdateEntity {
    public Class notifyClass;
    public int notifyObjHashcode;
    public String notifyTag;
    public Object obj;

    /**
     * notifyObjHashcode stays 0 here, so the message goes to every listener of notifyClass.
     */
    public NotifyUpdateEntity(Class notifyClass, String notifyTag, Object obj) {
        this.notifyClass = notifyClass;
        this.notifyTag = notifyTag;
        this.obj = obj;
    }

    public String getNotifyTag() {
        return notifyTag;
    }
}
