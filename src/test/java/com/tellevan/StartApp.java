package com.tellevan;

import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.tellevan.backend.StandInBackend;
import com.tellevan.ui.MainActivity;

/**
 * Starts the app as its launcher does, against the stand-in backend (started here when none
 * answers), prints the texts on the screen and saves a picture of it as target/screen.png.
 * Run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Override
	public void startBackend() throws Exception {
		try {
			new Socket("127.0.0.1", StandInBackend.DEFAULT_PORT).close();
			System.out.println("Using the stand-in backend that is running.");
		} catch (Exception e) {
			super.startBackend();
		}
	}

	@Override
	public void stopBackend() {
		if (backend != null) {
			super.stopBackend();
		}
	}

	@Test
	public void start() throws Exception {
		// Frames come only as the clock moves, 20 ms at a time here, so that the pictures arriving
		// never start an endless run of frames; the screen is then laid out and drawn by hand.
		ShadowChoreographer.setPaused(true);
		final MainActivity main = startApp();
		final View screen = main.getWindow().getDecorView();
		for (int i = 0; i < 200 && texts(screen).size() <= 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(50);
		}
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(50);
		}
		screen.measure(MeasureSpec.makeMeasureSpec(screen.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(screen.getHeight(), MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		System.out.println("On screen: " + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved as target/screen.png");
	}
}
