/*
 * Opens TestActivity and each dialog and popup directly, clicks their buttons, and checks whether
 * they close and which callbacks ran. Callbacks append to calls, so the list's final order shows
 * which clicks reached a listener. Every test gets its own host Activity and list, since JUnit
 * makes a new instance for each test.
 */
package newdim.com.dwgview.ui;

import android.Manifest;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import newdim.com.dwgview.R;
import newdim.com.dwgview.activity.TestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TestActivity and the dialogs, each opened and clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * TestActivity asks for RECORD_AUDIO on start; s_download leaves it open, and the title bar
     * finishes it.
     */
    @Test
    public void testScreenAsksForTheMicrophoneAndItsTitleBarClosesIt() {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.findViewById(R.id.s_download).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.title_bar).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Shows a UIAlertDialog whose confirm and cancel append to calls.
     */
    private UIAlertDialog alert() {
        UIAlertDialog dialog = new UIAlertDialog(activity, new UIAlertDialog.ConformListener() {
            @Override
            public void confirm() {
                calls.add("confirm");
            }

            @Override
            public void cancel() {
                calls.add("cancel");
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * The listener runs on every confirm click, whether or not the dialog closes. With isClickHide
     * false the dialog stays up, with true it closes, and the second dialog's cancel adds the
     * third entry, giving confirm, confirm, cancel.
     */
    @Test
    public void alertDialogKeepsItsRules() {
        UIAlertDialog dialog = alert();
        // An empty title falls back to 提示.
        dialog.setTitle("");
        assertEquals("提示", dialog.tv_title.getText().toString());
        dialog.setLeftButtonText("否");
        dialog.setRightButtonText("是");
        assertEquals("否", dialog.btn_cancel.getText().toString());
        assertEquals("是", dialog.but_confirm.getText().toString());
        dialog.setLeftButtonHide();
        assertEquals(View.GONE, dialog.btn_cancel.getVisibility());
        // Back is consumed, returning true, and leaves the dialog showing.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());

        dialog.isClickHide = false;
        dialog.but_confirm.performClick();
        assertTrue(dialog.isShowing());
        dialog.isClickHide = true;
        dialog.but_confirm.performClick();
        assertFalse(dialog.isShowing());

        UIAlertDialog second = alert();
        second.btn_cancel.performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("confirm", "confirm", "cancel"), calls);
    }

    @Test
    public void confirmDialogConfirmsOrCloses() {
        UIConfirmDialog dialog = new UIConfirmDialog(activity, "删除？", () -> calls.add("confirm"));
        dialog.showNoBackShadow();
        assertEquals("删除？", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Cancel closes without a callback; after showing it again, confirm closes it and calls
        // back once.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("confirm"), calls);
    }

    @Test
    public void pictureDialogCallsBackOnThePictureAndClosesOnTheButton() {
        PictureDialog dialog = new PictureDialog(activity, new ColorDrawable(0xff1e87dd), () -> calls.add("picture"));
        dialog.show();
        // close_btn only closes; center_view calls back and then closes.
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.center_view).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("picture"), calls);
    }

    @Test
    public void progressDialogShow2TakesAFifthByAnEighth() {
        UIProgressDialog dialog = new UIProgressDialog(activity);
        dialog.show2();
        Point size = new Point();
        dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Integer division: on a 320 by 470 display the window is 64 by 58.
        assertEquals(size.x / 5, params.width);
        assertEquals(size.y / 8, params.height);
    }

    @Test
    public void selectPicturePopupCallsEachChoiceAndDismissOnlyCloses() {
        UISelectPicPopupWindow.Listener listener = new UISelectPicPopupWindow.Listener() {
            @Override
            public void takePhoto() {
                calls.add("photo");
            }

            @Override
            public void pickPhoto() {
                calls.add("image");
            }

            @Override
            public void pickVideo() {
                calls.add("video");
            }
        };
        // A fresh popup for every id, since every click closes it, including btn_cancel and
        // ll_dismiss; only the first three ids call back, btn_image through pickPhoto.
        for (int id : new int[]{R.id.btn_photo, R.id.btn_image, R.id.btn_video, R.id.btn_cancel, R.id.ll_dismiss}) {
            UISelectPicPopupWindow popup = new UISelectPicPopupWindow(activity, listener);
            popup.show();
            popup.getContentView().findViewById(id).performClick();
            assertFalse(popup.isShowing());
        }
        assertEquals(List.of("photo", "image", "video"), calls);
    }
}
