package com.norvatia.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.RelativeLayout;

import com.norvatia.SandboxRunner;

@RunWith(SandboxRunner.class)
public class RDUITest {
	private final Context context = RuntimeEnvironment.getApplication();

	private RDUIRelativeLayout layout(int width, int height) {
		RDUIRelativeLayout layout = new RDUIRelativeLayout(context);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		return layout;
	}

	@Test
	public void layoutParamsAreFractionsOfThePreferredSize() {
		RelativeLayout.LayoutParams lp = layout(800, 480).getLayoutParams(0.25, 0.5, 0.5, 0.25);
		assertEquals(400, lp.width);
		assertEquals(120, lp.height);
		assertEquals(200, lp.leftMargin);
		assertEquals(240, lp.topMargin);
	}

	@Test
	public void centerContentCentresAndWrapContentWraps() {
		RDUIRelativeLayout layout = layout(800, 480);
		RelativeLayout.LayoutParams centred = layout.getLayoutParams(RDUIRelativeLayout.CENTER_CONTENT,
				RDUIRelativeLayout.CENTER_CONTENT, 0.5, 0.5);
		assertEquals(200, centred.leftMargin);
		assertEquals(120, centred.topMargin);
		RelativeLayout.LayoutParams wrapped = layout.getLayoutParams(0.1, 0.1,
				RDUIRelativeLayout.WRAP_CONTENT, RDUIRelativeLayout.WRAP_CONTENT);
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, wrapped.width);
		assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, wrapped.height);
		assertEquals(80, wrapped.leftMargin);
	}

	/** Records the pictures a button shows. */
	private class TrackedButton extends RDUIButton {
		final List<String> shown = new ArrayList<String>();

		TrackedButton(String name) {
			super(context, name);
			highlightPic = name + "_a";
		}

		@Override
		public void setPic(String picname) {
			if (shown != null) shown.add(picname);
		}

		String current() {
			return shown.get(shown.size() - 1);
		}
	}

	@Test
	public void highlightMovesAlongTheButtonChain() {
		TrackedButton first = new TrackedButton("a"), second = new TrackedButton("b"), third = new TrackedButton("c");
		first.nextBtn = second;
		second.prevBtn = first;
		second.nextBtn = third;
		third.prevBtn = second;
		first.setButtonActivity(true);
		assertEquals("a_a", first.current());
		second.setButtonActivity(true);
		assertEquals("a", first.current());
		assertEquals("b_a", second.current());
		assertEquals("c", third.current());
		third.setButtonActivity(true);
		assertEquals("b", second.current());
		assertEquals("c_a", third.current());
	}
}
