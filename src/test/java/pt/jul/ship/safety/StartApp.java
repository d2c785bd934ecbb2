/*
 * Boots the app the way a launcher would and prints what ends up on screen. The package's launch
 * intent gives the first activity; after its delay, the activity it started is built the same way
 * and its visible texts are printed. launch turns any explicit intent into a fully set-up
 * activity, and printTexts walks the view tree depth first.
 */
package pt.jul.ship.safety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): runs the stand-in backend, launches the manifest's launcher
 * activity, lets the splash delay pass and prints the activity that shows and its texts.
 */
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = launch(launcher);
        // Half a second lets the first activity queue its start of the next one, which
        // getNextStartedActivity then returns.
        idleFor(500);
        Activity shown = launch(shadowOf(splash).getNextStartedActivity());
        idleFor(1500);
        System.out.println("Backend: " + backend.url());
        System.out.println("Showing: " + shown.getClass().getSimpleName());
        printTexts(shown.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent) throws ClassNotFoundException {
        // The component's class name is loaded directly, so only intents naming a component can be
        // launched.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void printTexts(View view) {
        // Hidden or gone subtrees are skipped whole, so only what would be seen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty fields print their hint in brackets instead, so an empty email box still shows
            // what it asks for.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
