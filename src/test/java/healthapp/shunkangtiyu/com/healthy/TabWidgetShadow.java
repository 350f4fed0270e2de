package healthapp.shunkangtiyu.com.healthy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Test helper: Robolectric's TabHost keeps tab indicators out of the TabWidget; this one puts them
 * there, as Android does, so tab clicks and the current tab's view work.
 */
@Implements(TabHost.class)
public class TabWidgetShadow extends ShadowTabHost {
    @RealObject
    private TabHost host;

    @Override
    @Implementation
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        View indicator = host.getChildAt(host.getChildCount() - 1);
        ((ViewGroup) indicator.getParent()).removeView(indicator);
        host.getTabWidget().addView(indicator);
    }

    @Implementation
    protected View getCurrentTabView() {
        return host.getTabWidget().getChildTabViewAt(getCurrentTab());
    }
}
