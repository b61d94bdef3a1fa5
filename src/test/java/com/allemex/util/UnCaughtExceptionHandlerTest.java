/*
 * Checks that UnCaughtExceptionHandler, when called from a worker thread, shows its dialog through
 * the main looper. Its OK button then kills the background processes of the app's package and then
 * the current process, as recorded by the ActivityManager and Process shadows.
 */
package com.allemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UnCaughtExceptionHandlerTest {
    @Test
    public void showsItsDialogOnItsThreadAndOkRestartsThePackage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnCaughtExceptionHandler handler = new UnCaughtExceptionHandler(activity);
        // onUnCaughtException runs on another thread and returns before any dialog exists; the
        // dialog appears only after the main looper is idled, so the work runs on the main thread.
        Thread worker = new Thread(handler::onUnCaughtException);
        worker.start();
        worker.join();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A problem has occurred, the application will be terminated, you can restart it",
                shadowOf(dialog).getMessage().toString());
        // The click is handled through the main looper too, hence the second idle before the
        // shadows are checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager manager = activity.getSystemService(ActivityManager.class);
        assertEquals(activity.getPackageName(), shadowOf(manager).getBackgroundPackage());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
