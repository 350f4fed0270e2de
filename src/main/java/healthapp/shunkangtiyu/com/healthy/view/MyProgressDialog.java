/*
 * Builds the dialog in code: a vertical, centred layout holding a spinner above a text line, which
 * stays empty until setMessage fills it.
 */
package healthapp.shunkangtiyu.com.healthy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog: a spinner with an optional message.
 */
public class MyProgressDialog extends Dialog {
    private final TextView message;

    /**
     * Private, so dialogs come only from createDialog.
     */
    private MyProgressDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        message = new TextView(context);
        content.addView(message);
        setContentView(content);
    }

    public static MyProgressDialog createDialog(Context context) {
        return new MyProgressDialog(context);
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
