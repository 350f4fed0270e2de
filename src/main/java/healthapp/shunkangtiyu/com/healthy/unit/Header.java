/*
 * Binds a screen's header views by id, so the activity's layout must already hold header_title and
 * header_back. The back button finishes that activity and is hidden for the four tab ids.
 */
package healthapp.shunkangtiyu.com.healthy.unit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import healthapp.shunkangtiyu.com.R;

/**
 * The header of a screen: its title and a back button. A tab's header has no back button.
 */
public class Header {
    private final TextView title;

    public Header(final Activity activity, String headerType) {
        title = (TextView) activity.findViewById(R.id.header_title);
        View back = activity.findViewById(R.id.header_back);
        // headerType must not be null; any other id, including "", shows the back button.
        boolean isTab = headerType.equals("home") || headerType.equals("check")
                || headerType.equals("market") || headerType.equals("mine");
        back.setVisibility(isTab ? View.GONE : View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
