package kr.co.galnozo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the pages and of VisibleLayout; pages inflate their layout into this view.
 */
public class BaseView extends FrameLayout {

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The activity that hosts this view.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getContext();
    }
}
