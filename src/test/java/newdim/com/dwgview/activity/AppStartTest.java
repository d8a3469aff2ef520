/*
 * Walks a first launch end to end and prints each screen it reaches as a tree of visible views.
 * The launcher activity finishes at once and starts the three-page guide. The button on the
 * guide's last page records that the guide was seen and starts the main screen, which loads the
 * index page and registers the page bridge. A second start of the main screen with the launcher
 * intent then stays open.
 */
package newdim.com.dwgview.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import newdim.com.dwgview.R;
import newdim.com.dwgview.data.DataInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher as Android would and prints each screen it shows; the README's
 * start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTest {

    @Test
    public void firstOpenShowsGuidePagesThenMainScreen() throws Exception {
        Intent launch = launcherIntent();
        // The launcher class is read from the resolved intent and loaded by reflection, so the
        // test follows whichever activity the manifest marks as launcher.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(launcher.isFinishing());

        Intent guideIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ViewPageActivity.class.getName(), guideIntent.getComponent().getClassName());
        ViewPageActivity guide = Robolectric.buildActivity(ViewPageActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages; idling the main looper lets the pager settle
        // before the view tree is printed.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        printScreen(guide);

        guide.findViewById(R.id.dummy_button).performClick();
        // The key is the app version name plus _first_open, and the default read is true, so a
        // false value shows that the click wrote it.
        assertFalse(guide.getSharedPreferences("PartLibFirstStart", 0)
                .getBoolean(DataInfo.getInstance().getAppVersionName() + "_first_open", true));
        Intent mainIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), mainIntent.getComponent().getClassName());
        ViewActivity main = Robolectric.buildActivity(ViewActivity.class, mainIntent).setup().get();
        // The page load is not done right after setup, so the test polls until the web view
        // reports a URL.
        waitFor(() -> shadowOf(main.mWebView).getLastLoadedUrl() != null);
        assertEquals("http://web.example/index.html", shadowOf(main.mWebView).getLastLoadedUrl());
        assertNotNull(shadowOf(main.mWebView).getJavascriptInterface("JsInterface"));
        printScreen(main);

        // This is built with the launcher intent but as the main screen, after the flag was
        // written, and it must not finish itself.
        Activity again = Robolectric.buildActivity(ViewActivity.class, launch).setup().get();
        assertFalse(again.isFinishing());
    }

    private static void printScreen(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        if (activity instanceof ViewActivity) {
            System.out.println("  URL loaded: " + shadowOf(((ViewActivity) activity).mWebView).getLastLoadedUrl());
        }
        printViews(activity.getWindow().getDecorView(), "  ");
    }

    private static void printViews(View view, String indent) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a resource id (0 or negative) print no name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Buttons and edit fields are TextViews too, so their text is printed as well.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
