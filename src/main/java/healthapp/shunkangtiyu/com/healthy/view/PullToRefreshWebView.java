package healthapp.shunkangtiyu.com.healthy.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that a pull from the top of the page reloads, while pulling is enabled.
 */
public class PullToRefreshWebView extends SwipeRefreshLayout {
    private final WebView webView;

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    public WebView getRefreshableView() {
        return webView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** Ends the pull's spinner once the page has loaded. */
    public void onRefreshComplete() {
        setRefreshing(false);
    }
}
