/*
 * Checks the views the activity lays over the game: image buttons and sentence views built from
 * JSON. Expected pixel values come from the 1.5625 design-space scale, and changes the activity
 * posts show up only after the main looper is idled. Downloaded content is imitated by copying an
 * asset into a temporary folder and passing its absolute path.
 */
package com.zenbevel.EndlessAlphabet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The screen is 2048x1200 pixels, so the design space's scale is 1.5625.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private MainActivity activity;
	private RelativeLayout layout;

	@Before
	public void setUp() {
		// Every media data source is taken to last 5000 ms with no preparation delay, so word
		// sounds can open.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		layout = MainActivityTest.layoutOf(activity);
	}

	private static void idleFor(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Collects direct children of the root layout that are instances of the given type; subclasses
	 * count, so ImageButtons appear among ImageViews.
	 */
	private <T extends View> List<T> viewsOf(Class<T> type) {
		List<T> views = new ArrayList<T>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (type.isInstance(layout.getChildAt(i))) {
				views.add(type.cast(layout.getChildAt(i)));
			}
		}
		return views;
	}

	private static boolean isSelected(ImageButton button) {
		// A button counts as selected when its drawable's current state set contains
		// state_selected.
		return Arrays.stream(button.getDrawable().getState()).anyMatch(state -> state == android.R.attr.state_selected);
	}

	/**
	 * Returns an absolute path, the form used for downloaded content, holding the bytes of
	 * button_normal.png.
	 */
	private String downloadedTexture(String name) throws Exception {
		File texture = folder.newFile(name);
		Files.copy(activity.getAssets().open("button_normal.png"), texture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return texture.getAbsolutePath();
	}

	/**
	 * Builds one word entry of a sentence JSON with the given design position, the same texture
	 * twice, a wiggle sound, scale 1 and a 1.5-second audio length.
	 */
	private String word(int x, int y, String texture, String sound) {
		return "{\"type\":\"word\",\"positionX\":" + x + ",\"positionY\":" + y + ",\"textures\":[\"" + texture + "\",\"" + texture
				+ "\"],\"wiggleSound\":\"" + sound + "\",\"scale\":1,\"wordAudioLength\":1.5}";
	}

	private String sentence(String... entries) {
		return "{\"sentenceScaleInVideo\":1,\"sentenceColorR\":255,\"sentenceColorG\":128,\"sentenceColorB\":0,"
				+ "\"sentenceFontName\":\"Sentence\",\"sentenceFontSize\":24,\"sentenceFontOffsetX\":0,\"sentenceFontOffsetY\":0,"
				+ "\"positionInVideoX\":200,\"positionInVideoY\":568,\"screenStartX\":0,\"screenStartY\":0,\"maxY\":0,"
				+ "\"words\":[" + String.join(",", entries) + "]}";
	}

	@Test
	public void buttonsArePlacedSelectedOnTapChangedAndRemoved() {
		activity.addUIButton(1, 128, 320, 64, 32, 1.0f, "button_normal.png", "button_selected.png");
		activity.addUIButton(2, 896, 128, 64, 32, 1.0f, "button_normal.png", "button_selected.png");
		idleFor(0);
		List<ImageButton> buttons = viewsOf(ImageButton.class);
		RelativeLayout.LayoutParams first = (RelativeLayout.LayoutParams) buttons.get(0).getLayoutParams();
		// 150 = 128 × 1.5625 − 100 / 2 and 475 = 320 × 1.5625 − 50 / 2, where 100 × 50 is the 64 ×
		// 32 size scaled, so the expected margins centre the button on its design point.
		assertEquals(Arrays.asList(150, 475, 100, 50), Arrays.asList(first.leftMargin, first.topMargin, first.width, first.height));
		// A centre in the top-right quadrant is pinned to the top edge.
		RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) buttons.get(1).getLayoutParams();
		// 1350 = 896 × 1.5625 − 50.
		assertEquals(Arrays.asList(1350, 0), Arrays.asList(second.leftMargin, second.topMargin));

		buttons.get(0).performClick();
		assertTrue(isSelected(buttons.get(0)));
		assertFalse(isSelected(buttons.get(1)));
		activity.setUIButtonSelected(1, false);
		Drawable before = buttons.get(0).getDrawable();
		// Replacing the image gives the button a new drawable, and it stays unselected.
		activity.setNewImageForUIButton(1, "button_selected.png", false);
		idleFor(0);
		assertFalse(isSelected(buttons.get(0)));
		assertNotSame(before, buttons.get(0).getDrawable());

		activity.removeUIButton(99);
		activity.removeUIButton(2);
		idleFor(0);
		assertEquals(Arrays.asList(buttons.get(0)), viewsOf(ImageButton.class));
	}

	@Test
	public void aSentenceShowsItsWordsAndLabelAndATappedWordAnimatesAndSpeaksFor2Seconds() throws Exception {
		String sound = downloadedTexture("hola.ogg");
		activity.addUIButton(1, 128, 320, 64, 32, 1.0f, "button_normal.png", "button_selected.png");
		// The sentence holds a word with a downloaded sound, a word with the asset clip.ogg, and a
		// label.
		activity.buildSentenceView(sentence(word(64, -64, downloadedTexture("a.png"), sound), word(256, -64, downloadedTexture("b.png"), "clip.ogg"),
				"{\"type\":\"label\",\"value\":\"Hola\",\"positionX\":160,\"positionY\":-160,\"contentWidth\":200}"));
		activity.popUIElements();
		idleFor(0);
		List<ImageView> words = viewsOf(ImageView.class);
		// ImageButton extends ImageView, so the buttons are taken out to leave only the word
		// views.
		words.removeAll(viewsOf(ImageButton.class));
		assertEquals(2, words.size());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) words.get(0).getLayoutParams();
		assertEquals(Arrays.asList(319, 350, 187, 125), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		List<TextView> labels = viewsOf(TextView.class);
		assertEquals("Hola", labels.get(0).getText().toString());
		// After popUIElements the button added before the sentence is the topmost child.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ImageButton);

		words.get(0).performClick();
		idleFor(0);
		// A tap starts the word's frame animation and its sound; after 2000 ms both are over and
		// the drawable is no longer an AnimationDrawable.
		assertTrue(((AnimationDrawable) words.get(0).getDrawable()).isRunning());
		assertTrue(EndlessSpanishSoundPlayer.getInstance().isPlaying(sound));
		idleFor(2000);
		assertFalse(words.get(0).getDrawable() instanceof AnimationDrawable);
		assertFalse(EndlessSpanishSoundPlayer.getInstance().isPlaying(sound));

		activity.removeSentenceView();
		idleFor(0);
		// Removing the sentence leaves only the button, which is an ImageView but not a TextView.
		assertEquals(1, viewsOf(ImageView.class).size());
		assertEquals(0, viewsOf(TextView.class).size());
	}

	@Test
	public void aWordMissingAFieldOrItsFirstTextureIsSkipped() throws Exception {
		String texture = downloadedTexture("a.png");
		// Of four words only the second survives: the first lacks scale, the third names a missing
		// relative texture, and the fourth an absolute path that does not exist.
		activity.buildSentenceView(sentence(word(64, -64, texture, "clip.ogg").replace("\"scale\":1,", ""), word(256, -64, texture, "clip.ogg"),
				word(128, -64, "missing.png", "clip.ogg"), word(192, -64, folder.getRoot() + "/missing.png", "clip.ogg")));
		idleFor(0);
		assertEquals(1, viewsOf(ImageView.class).size());
	}
}
