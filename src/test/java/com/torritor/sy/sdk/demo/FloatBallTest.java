/*
 * Drives the floating ball and bubble buttons on MainActivity. The first test taps the ball and
 * checks that it launches the web container at the server's floatWindow URL; it then checks that
 * the ball stays absent after dismissal and while either SyGlobalUtils flag is off. The second
 * test rotates twice and checks that the same activity keeps the ball. The third test serves a
 * bubble config and steps through showing, dismissing, clearing the cache and the clicked-id rule,
 * reading the status text at each step.
 */
package com.torritor.sy.sdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.torritor.stub.server.CoreEndpoints;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.demo.lib.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** The floating ball, its bubbles, a rotation. */
public class FloatBallTest extends DemoTestBase {

    private boolean bubbleShown() {
        // True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
        return main.findViewById(R.id.sy_float_bubble).getVisibility() == View.VISIBLE;
    }

    private String status() {
        return ((TextView) main.findViewById(R.id.btn_bubbles_time_status)).getText().toString();
    }

    @Test
    public void ballShowsOpensTheFloatPageAndGoes() {
        main();
        click(R.id.btn_float_show);
        // The icon is clicked directly rather than through click(), so no idle runs before the
        // launch intent is read.
        main.findViewById(R.id.sy_float_ball_icon).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ThirdApplicationContainerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/h5sdk/floatWindow",
                ActUtil.getSerializable(String.class, page.getBundleExtra(ThirdApplicationContainerActivity.EXTRA_ARGS)));
        click(R.id.btn_float_dismiss);
        assertNull(main.findViewById(R.id.sy_float_ball_icon));
        SyGlobalUtils.event().floatShowEnable(false);
        click(R.id.btn_float_show);
        assertNull(main.findViewById(R.id.sy_float_ball_icon));
        SyGlobalUtils.event().floatShowEnable(true);
        SyGlobalUtils.event().setFloatShowStatus(false);
        click(R.id.btn_float_show);
        assertNull(main.findViewById(R.id.sy_float_ball_icon));
        SyGlobalUtils.event().setFloatShowStatus(true);
    }

    /** A rotation reaches the SDK in the same MainActivity, and the ball stays on it. */
    @Test
    public void rotationKeepsTheActivityAndTheBall() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        // The "+land" qualifier changes the configuration only; configurationChange() then
        // delivers it to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertNull("a hidden ball stays hidden", main.findViewById(R.id.sy_float_ball_icon));
        click(R.id.btn_float_show);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        idle();
        // assertSame passes only if configurationChange handed the change to the running instance
        // instead of recreating the activity.
        assertSame(main, controller.get());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, main.getResources().getConfiguration().orientation);
        assertNotNull(main.findViewById(R.id.sy_float_ball_icon));
    }

    @Test
    public void bubblesFollowTheirRules() {
        // The bubble shows for 60 s with a 600 s interval, target type 2 and id 7. Id 7 is written
        // later as an already clicked voucher id.
        server.give(CoreEndpoints.BUBBLE, Map.of("content", "领券啦", "show_seconds", 60, "interval_seconds", 600, "target_type", 2, "ids", List.of(7)));
        main();
        click(R.id.btn_bubbles_rule);
        assertTrue(message().contains("5、没有获取到气泡配置"));
        click(R.id.btn_float_show);
        // await is needed because the bubble config reply arrives on another thread.
        assertTrue("first time shows after the poll starts", await(this::bubbleShown));
        assertEquals("领券啦", ((TextView) main.findViewById(R.id.sy_float_bubble)).getText().toString());
        assertTrue(status(), status().startsWith("气泡显示中"));
        click(R.id.btn_bubbles_dismiss);
        // Forcing a check right after dismissal shows that the 600 s interval holds: the bubble
        // stays hidden and the status counts down to the next showing.
        SyGlobalUtils.event().floatCheckAirBubbles();
        idle();
        assertFalse(bubbleShown());
        assertTrue(status(), status().startsWith("距下次显示"));
        click(R.id.btn_bubbles_clear_cache_test);
        assertTrue(bubbleShown());
        // The key ends with the current user id and holds a JSON array of clicked ids. Marking 7
        // means every served id has been viewed, so the next cache-cleared check shows nothing.
        SyGlobalUtils.syUtil().activity().globalSP().edit().putString("sy_float_bubble_click_voucher_id" + SyGlobalUtils.config().getUserId(), "[7]").commit();
        click(R.id.btn_bubbles_clear_cache_test);
        assertFalse(bubbleShown());
        assertEquals("气泡内容已全部查看", status());
        // The show button displays the bubble even after every id has been viewed.
        click(R.id.btn_bubbles_show);
        assertTrue(bubbleShown());
        click(R.id.btn_bubbles_rule);
        assertFalse(message().contains("5、"));
    }
}
