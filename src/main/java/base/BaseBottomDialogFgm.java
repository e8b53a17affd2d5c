/*
 * Dialog fragment base that adds nothing to BaseDialogFgm; subclasses supply configureWindow.
 */
package base;

public abstract class BaseBottomDialogFgm extends BaseDialogFgm {
}
