/*
 * Finds every launcher activity by asking the package manager for MAIN/LAUNCHER intents in the
 * app's own package. Each one is created through a full Robolectric lifecycle, and its content
 * view is walked depth first, one printed line per view. Nothing is asserted, so the test fails
 * only if a screen throws while it starts or while it is printed.
 */
package com.melritro.marketing.portal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here: boots the application from the manifest, launches each launcher
 * activity and prints what each screen shows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // asSubclass throws ClassCastException if a resolved entry is not an Activity.
            Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            System.out.println("== " + info.activityInfo.name);
            print(activity.findViewById(android.R.id.content), "");
        }
    }

    /**
     * Prints the class, resource entry name and text of each view, then its children in index
     * order, each level indented two spaces more than its parent.
     */
    private static void print(View view, String indent) {
        // Views without an id print an empty name, because getResourceEntryName cannot resolve
        // NO_ID.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Buttons and edit fields are TextViews too, so their text is also printed in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
