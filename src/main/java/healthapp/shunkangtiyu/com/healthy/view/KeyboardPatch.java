package healthapp.shunkangtiyu.com.healthy.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a page's input above the soft keyboard: while the keyboard covers the bottom of the
 * window, the content view gets that much bottom padding.
 */
public class KeyboardPatch {
    private final View decorView;
    private final View contentView;

    private KeyboardPatch(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
    }

    public static KeyboardPatch patch(Activity activity, View contentView) {
        return new KeyboardPatch(activity, contentView);
    }

    public void enable() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int covered = decorView.getRootView().getHeight() - visible.bottom;
            // Less than a quarter of the screen is a navigation bar, not a keyboard.
            int padding = covered > decorView.getRootView().getHeight() / 4 ? covered : 0;
            if (contentView.getPaddingBottom() != padding) {
                contentView.setPadding(0, 0, 0, padding);
            }
        }
    };
}
