/*
 * The app's start in its host, Robolectric (surefire runs it only when named):
 *   mvn -B -q test -Dtest=Start [-Dactivity=NoteActivity] [-DnoteId=1]
 * Like a launcher, it starts the MAIN/LAUNCHER activity of the manifest, or, like `am start`, the
 * named activity with an optional noteId extra; runs it through create/start/resume and prints
 * the texts that its screen shows, then the activity it starts in turn, if any.
 */
package org.belvarex.app.notewidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, app.getPackageName() + "." + name);
        if (System.getProperty("noteId") != null) {
            intent.putExtra("noteId", Integer.parseInt(System.getProperty("noteId")));
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== starts " + next.getComponent().getShortClassName() + " " + next.getExtras());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String check = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!(check + shown).isEmpty()) {
                System.out.println(indent + check + shown.replace("\n", "\n" + indent));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
