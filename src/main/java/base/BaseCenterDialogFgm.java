/*
 * Dialog fragment base whose window gets the CentreDialog animation style when
 * BaseDialogFgm.onStart calls configureWindow.
 */
package base;

import androidx.annotation.NonNull;
import android.view.Window;

import com.galrolor.clibrary.R;

public abstract class BaseCenterDialogFgm extends BaseDialogFgm {

    @Override
    public void configureWindow(@NonNull Window window) {
        window.setWindowAnimations(R.style.CentreDialog);
    }
}
