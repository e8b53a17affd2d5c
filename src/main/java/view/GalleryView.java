package view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CRecyclerView whose default mode is a grid.
 */
public class GalleryView extends CRecyclerView {

    /**
     * Both constructors only pass on to CRecyclerView.
     */
    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
