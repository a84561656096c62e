/*
 * Tests the TitleView header and the TickProgress bar under Robolectric. account writes
 * AdManager's private cash and level through reflection and sets canLuck and tipText directly;
 * updateAccountInfo then makes the view read them again. Up to 10000 the cash is shown as a plain
 * number, and above that in 万 with two decimals. The TickProgress test reads the private progress
 * and progressWidth fields, and records tick x positions through a Canvas subclass whose drawLine
 * only stores the start x.
 */
package com.callevex.video.customview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.liquid.box.AppTestBase;
import com.liquid.box.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.loader.AdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The header bar TitleView and the progress bar TickProgress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TitleViewTest extends AppTestBase {

    /**
     * The values live on the AdManager singleton, which is shared across tests, so a test that
     * changes them resets them at its end.
     */
    private static void account(double cash, int level, int canLuck) throws Exception {
        AdManager m = AdManager.getInstance();
        set(m, "cash", cash);
        set(m, "level", level);
        m.canLuck = canLuck;
        m.tipText = "";
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so the named field must be
     * declared there and not in a superclass.
     */
    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void showsCashLevelAndDrawIconAndFormatsWan() throws Exception {
        account(0.3, 1, 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The new view reads the account when it is built, so the 0.3 set just above shows without
        // an update call.
        TitleView title = new TitleView(activity);
        activity.setContentView(title);
        assertEquals("0.3元", title.cashText.getText().toString());
        // canLuck 0 hides the to_get_money icon.
        assertEquals(View.GONE, title.findViewById(R.id.to_get_money).getVisibility());

        // what the account tells its listeners
        double[] cash = {10000, 10000.01, 12345, 25000, 99999.99};
        String[] shown = {"10000.0元", "1.00万元", "1.23万元", "2.50万元", "10.00万元"};
        for (int i = 0; i < cash.length; i++) {
            account(cash[i], 7, 1);
            title.updateAccountInfo();
            assertEquals(shown[i], title.cashText.getText().toString());
        }
        assertEquals("Lv.7", ((TextView) title.findViewById(R.id.tv_level)).getText().toString());
        // canLuck 1 shows the icon.
        assertEquals(View.VISIBLE, title.findViewById(R.id.to_get_money).getVisibility());

        // while an answer is pending the cash text is frozen; level and icon still follow
        title.setCanUpdateCoin(false);
        account(1.5, 8, 0);
        title.updateAccountInfo();
        assertEquals("10.00万元", title.cashText.getText().toString());
        assertEquals("Lv.8", ((TextView) title.findViewById(R.id.tv_level)).getText().toString());
        assertEquals(View.GONE, title.findViewById(R.id.to_get_money).getVisibility());
        // Restores a zero account so later tests on the shared singleton start clean.
        account(0, 1, 0);
    }

    @Test
    public void tickProgressFillsByAnimationAndDrawsTicks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TickProgress bar = new TickProgress(activity);
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        runLooper(100);
        int width = bar.getWidth();
        // 360dp at xhdpi, a factor of 2, gives 720 px.
        assertEquals(720, width);
        assertEquals(20, bar.getHeight()); // 10dp

        bar.setProgress(0.45f, Arrays.asList(35, 72));
        // setProgress starts an animation from 0 instead of jumping straight to the new value.
        assertEquals("the fill starts from 0", 0f, (Float) get(bar, "progress"), 1e-6);
        runLooper(1000);
        assertEquals(0.45f, (Float) get(bar, "progress"), 1e-6);
        // 0.45 × 720 = 324 px once the animation has ended.
        assertEquals(324, (int) (Integer) get(bar, "progressWidth"));

        final List<Float> ticks = new ArrayList<>();
        // Recording only the start x of each line lets the test check tick positions without
        // inspecting pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, android.graphics.Paint paint) {
                ticks.add(startX);
            }
        };
        bar.draw(canvas);
        // For the list (35, 72), the ticks must fall at 216 and 504 px, which are multiples of a
        // tenth of the 720 px width.
        assertEquals(Arrays.asList(72f * 3, 72f * 7), ticks);

        // A progress of 1.7 is above a full bar, and the list includes the ends 0 and 99.
        bar.setProgress(1.7f, Arrays.asList(0, 99));
        assertEquals("animated again from 0", 0f, (Float) get(bar, "progress"), 1e-6);
        // The longer wait lets the animation to a full bar finish.
        runLooper(2200);
        // The width is clamped to 720 px instead of 1.7 × 720.
        assertEquals("clamped to a full bar", width, (int) (Integer) get(bar, "progressWidth"));
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
