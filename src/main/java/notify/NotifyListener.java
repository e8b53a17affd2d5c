/*
 * Receives each NotifyUpdateEntity that NotifyCenter delivers on its handler's thread.
 */
package notify;

import entities.NotifyUpdateEntity;

public interface NotifyListener {
           void onNotify(NotifyUpdateEntity notifyPostItem);
}
