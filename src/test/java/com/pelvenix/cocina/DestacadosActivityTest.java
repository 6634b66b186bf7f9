package com.pelvenix.cocina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.AlphaAnimation;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DestacadosActivityTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void showsTheLoadingScreenThenOpensTheFeaturedRecipesInResultados() throws Exception {
		AppDriver.startServer();
		DestacadosActivity loading = Robolectric.buildActivity(DestacadosActivity.class).setup().get();
		assertTrue(shadowOf(shadowOf(loading).getContentView()).getAnimations().get(0) instanceof AlphaAnimation);

		ResultadosActivity shown = AppDriver.follow(loading, ResultadosActivity.class);

		assertEquals(loading.getString(R.string.destacados), shown.getIntent().getStringExtra("titulo"));
		List<String> texts = AppDriver.texts(shown.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Lentejas estofadas") && texts.contains("Tortilla de patatas"));
		assertTrue(loading.isFinishing());
	}
}
