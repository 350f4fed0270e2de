/*
 * Drives TabMainActivity under Robolectric with TabWidgetShadow in place, after the stub backend
 * is up and the config URLs are initialised. Each test opens the tab screen with a tabindex extra
 * and checks one part of it: the page each tab hosts and the tab state it sets, the first-run
 * consent dialog and its stored answer, or the update offer that the backend's newer version
 * brings. Tab state is read from the static fields TabMainActivity.isMainTab and
 * AppConstants.currentTabId, and consent from the APP_INFO shared preferences.
 */
package healthapp.shunkangtiyu.com.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import healthapp.shunkangtiyu.com.R;
import healthapp.shunkangtiyu.com.healthy.kit.AppConstants;
import healthapp.shunkangtiyu.com.healthy.unit.ConfigProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabWidgetShadow.class)
public class TabMainActivityTest {

    /**
     * The backend is started before ConfigProvider.initApiUrl, so the config URLs the assertions
     * compare with are set up while it runs.
     */
    @Before
    public void config() throws Exception {
        Jobs.backend();
        ConfigProvider.initApiUrl();
    }

    /**
     * setup() takes the activity through create, start and resume; tabindex picks the tab selected
     * at start, 3 giving mine and 0 home in these tests.
     */
    private static TabMainActivity open(int tabindex) {
        return Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("tabindex", tabindex)).setup().get();
    }

    /** Four page tabs, tabindex picks one, a tab click switches the state; 同意 ends the consent. */
    @Test
    public void tabsOpenOnTabindexSwitchOnClickAndConsentIsStoredOnAgree() throws Exception {
        TabMainActivity activity = open(3);
        TabHost tabs = activity.findViewById(R.id.tabhost_footer2);
        TabWidgetShadow shadow = Shadow.extract(tabs);
        // Each of the four tags must host MainActivity loaded with that tag's config URL and
        // marked as a main tab.
        for (String tab : new String[]{"home", "check", "market", "mine"}) {
            Intent page = shadowOf(shadow.getSpecByTag(tab)).getContentAsIntent();
            assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(ConfigProvider.getConfigUrl(tab), page.getStringExtra("url"));
            assertTrue(page.getBooleanExtra("isMainTab", false));
        }
        assertEquals("mine", AppConstants.currentTabId);
        assertTrue(TabMainActivity.isMainTab);

        // Index 1 is the check tab; the click must move currentTabId to check and clear isMainTab,
        // which open(3) on mine had set.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("check", AppConstants.currentTabId);
        assertFalse(TabMainActivity.isMainTab);
        assertEquals(1, tabs.getCurrentTab());

        // The consent dialog is still showing from open(3), since isFirst was not yet stored;
        // tv_agree must close it and write isFirst as true, read here with false as the default so
        // a missing key fails.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_agree).performClick();
        assertFalse(consent.isShowing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE).getBoolean("isFirst", false));
    }

    /** The consent text's two links open the privacy and agreement pages; agreed, it stays away. */
    @Test
    public void consentLinksOpenPagesAndAgreedConsentIsNotShownAgain() throws Exception {
        TabMainActivity activity = open(0);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        // Spans come back in text order: the first must open the privacy URL and the second the
        // agreement URL.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
        links[0].onClick(content);
        assertEquals(ConfigProvider.getConfigUrl("privacy"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(content);
        assertEquals(ConfigProvider.getConfigUrl("agreement"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // commit() writes at once, before the next open reads the flag; reset() forgets the dialog
        // of the first open, so a null latest dialog means the second open showed none.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.APP_INFO, Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
        ShadowDialog.reset();
        open(0);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** 3 s after the tab screen opens, a newer version on the backend offers its download. */
    @Test
    public void newerVersionOffersDownload() throws Exception {
        TabMainActivity activity = open(0);
        // The offer comes after a delay, so waitUntil keeps idling the main looper, for up to 15
        // s, until an alert whose title names 2.0 is the latest.
        Jobs.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).contains("2.0"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work the button posted run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download points at the stub backend's port, the same 18080 that Jobs starts it on.
        assertEquals("http://localhost:18080/download/app.apk", download.getDataString());
    }
}
