/*
 * Starts GuideActivity and checks that its pager holds three pages, that the row of dots lights
 * the dot of the current page, and that the jump button finishes the guide and opens the login
 * screen. dots turns the row into a short string, so one assertion checks every dot at once.
 */
package com.mobile.sosmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.sosmarthome.activity.GuideActivity;
import com.mobile.sosmarthome.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the guide's pages, its row of dots and the jump button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.newProcess();
	}

	/** Which dot is lit, as the page_dian_1 background marks it. */
	private static String dots(GuideActivity guide) {
		ViewGroup row = (ViewGroup) guide.findViewById(R.id.guide_ll);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			// A lit dot becomes 'O', an unlit one '.', and any other background '?'. An unexpected
			// drawable therefore fails the comparison instead of passing as unlit.
			int res = shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId();
			s.append(res == R.drawable.page_dian_1 ? 'O' : res == R.drawable.page_dian_3 ? '.' : '?');
		}
		return s.toString();
	}

	@Test
	public void guideShowsThreePagesWhoseDotFollowsAndJumpOpensLogin() throws Exception {
		GuideActivity guide = AppDriver.start(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("O..", dots(guide));
		assertEquals(View.VISIBLE, guide.findViewById(R.id.jumpbtn).getVisibility());
		AppDriver.screenshot(guide, "guide");

		// Settling after setCurrentItem lets the page change callbacks update the dots before they
		// are read.
		pager.setCurrentItem(1);
		AppDriver.settle();
		assertEquals(".O.", dots(guide));
		pager.setCurrentItem(2);
		AppDriver.settle();
		assertEquals("..O", dots(guide));
		pager.setCurrentItem(0);
		AppDriver.settle();
		assertEquals("O..", dots(guide));

		AppDriver.tap(guide, R.id.jumpbtn);
		assertTrue(guide.isFinishing());
		AppDriver.next(LoginActivity.class);
	}
}
