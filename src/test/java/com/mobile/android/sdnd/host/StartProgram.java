package com.mobile.android.sdnd.host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (README): runs the app as Android would, then the steps of the files named by
 * -Dsdnd.steps (comma-separated), printing each screen and writing its PNG to -Dsdnd.shots
 * (default target/screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	/** Before the application starts: its first start already talks to them. */
	@BeforeClass
	public static void servers() throws Exception {
		Servers.ensure();
	}

	@Test
	public void start() throws Exception {
		Host host = new Host(new File(System.getProperty("sdnd.shots", "target/screens")), System.out);
		host.start();
		host.show();
		String steps = System.getProperty("sdnd.steps");
		if (steps != null) {
			for (String file : steps.split(",")) {
				host.run(Files.readAllLines(Paths.get(file)));
			}
		}
	}
}
