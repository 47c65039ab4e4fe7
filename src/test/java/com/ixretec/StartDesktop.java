package com.ixretec;

import com.ixretec.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: mvn test -Dtest=StartDesktop starts the program on an 800x480 landscape
 * mdpi screen and writes the desktop it shows to target/desktop.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartDesktop {
	@Test
	public void desktop() throws Exception {
		Launcher ln = Desk.start();
		Desk.shot(ln, "target/desktop.png");
	}
}
