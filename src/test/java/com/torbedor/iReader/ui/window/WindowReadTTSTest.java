/*
 * Checks read-aloud when the vip_rights preference denies the right: the controller speaks the
 * first sentence and then creates no player. setUp writes a two-line text book and opens it in
 * both a LayoutCore and a BookContent. startReadAloud then builds a TtsController, completes the
 * shadow engine's start-up by hand, and drains the looper.
 */
package com.torbedor.iReader.ui.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.tts.TtsController;
import k8.BookContent;

@RunWith(RobolectricTestRunner.class)
public class WindowReadTTSTest {

    private static final String FIRST = "It was a bright cold day in April.";
    private static final String SECOND = "The second paragraph follows.";

    private ReaderHost activity;
    private LayoutCore core;
    private BookContent book;

    @Before
    public void setUp() throws IOException {
        // The reading screen is created but not resumed, so it isn't the app's current screen and
        // the plug-in's loading spinner (a ProgressBar, which this Robolectric setup cannot
        // inflate) is not shown over it; a screen left current by an earlier test is let go too.
        activity = Robolectric.buildActivity(ReaderHost.class).create().get();
        APP.setCurrActivity(null);
        File file = new File(activity.getFilesDir(), "book.txt");
        FileOutputStream out = new FileOutputStream(file);
        // One sentence per line in UTF-8, so FIRST and SECOND are separate paragraphs.
        out.write((FIRST + "\n" + SECOND + "\n").getBytes("UTF-8"));
        out.close();
        // The layout core and the book content each open the same file path.
        core = new LayoutCore();
        core.openBook(file.getPath(), null);
        book = BookContent.open(file.getPath());
    }

    /**
     * commit writes synchronously, so the right is stored before the controller reads it.
     */
    private static void grantReadAloud(Context context, boolean granted) {
        context.getSharedPreferences("vip_rights", Context.MODE_PRIVATE).edit()
                .putBoolean("permission_type_tts", granted).commit();
    }

    private TtsController startReadAloud() {
        TtsController controller = new TtsController(activity, core, book);
        controller.ensurePlayerInstalled(null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow TextToSpeech does not finish starting by itself; calling onInit with SUCCESS
        // does that, and idle then runs what the controller posted in response.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void withoutTheReadAloudRightItStopsAfterTheFirstSentence() {
        grantReadAloud(activity, false);
        TtsController controller = startReadAloud();

        // The last spoken text being FIRST shows that SECOND was never passed to the engine.
        assertEquals(FIRST, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertFalse(controller.isPlayerCreated());
    }
}
