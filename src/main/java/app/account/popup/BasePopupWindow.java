/*
 * Base for popup windows whose subclasses build and then configure their own content. The
 * constructor keeps the activity only through a weak reference, installs the view from
 * createContentView, and then runs init, which enables outside-touch dismissal before calling
 * setupView.
 */
package app.account.popup;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;

public abstract class BasePopupWindow extends PopupWindow {
    public WeakReference<Activity> activityRef;
    public View contentView;

    public BasePopupWindow(Activity context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.activityRef = new WeakReference<>(context);
        // createContentView runs inside this superclass constructor, before subclass field
        // initializers and constructor bodies, so it can rely only on activityRef.
        setContentView(createContentView());
        init();
    }

    public void init() {
        setOutsideTouchable(true);
        setupView();
    }

    public abstract View createContentView();

    public abstract void setupView();
}
