/*
 * Drives Main.main end to end: setUp points user.dir at a temp folder and captures standard
 * output, each test writes its PNG and JSON inputs, calls a command through run, then checks the
 * printed text and the files under output/. tearDown restores the shared property and stream.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Runs each command through Main.main with the working directory pointed at a temp folder.
 */
public class MainTest {
	@TempDir
	Path dir;
	/**
	 * The original working directory and stream are kept so tearDown can restore them for later
	 * tests.
	 */
	String userDir;
	PrintStream stdout;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeEach
	void setUp() throws IOException {
		userDir = System.getProperty("user.dir");
		// The tests check files under dir, so they depend on Main resolving its paths from this
		// property.
		System.setProperty("user.dir", dir.toString());
		stdout = System.out;
		// UTF-8 matches the decoding in run, which the Chinese messages need.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@AfterEach
	void tearDown() {
		System.setProperty("user.dir", userDir);
		System.setOut(stdout);
	}

	String run(String... args) {
		// Clearing the buffer makes each call return only its own output.
		out.reset();
		Main.main(args);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static void writeImage(File file, int width, int height, int... pixels) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Pixels are row-major with scan width equal to width, so pixels.length must be
		// width*height.
		image.setRGB(0, 0, width, height, pixels, 0, width);
		file.getParentFile().mkdirs();
		ImageIO.write(image, "png", file);
	}

	@Test
	void dispatchesCommandNames() {
		assertTrue(run().contains("Only one command can be processed at a time"));
		assertTrue(run("help").contains("Blockbench exported Bedrock model JSON file"));
		// Command matching is case-sensitive, so "Help" gets the unknown-command message.
		assertEquals("unknown command: Help", run("Help").trim());
	}

	@Test
	void cleanTextureZeroesOnlyDefaultColours() throws IOException {
		// The second pixel is the first default colour with its blue channel one off.
		writeImage(dir.resolve("texture.png").toFile(), 3, 1, -22620, -22619, -467598);
		assertTrue(run("clean_texture").contains("done!"));

		BufferedImage result = ImageIO.read(dir.resolve("output/texture.png").toFile());
		// The first and third pixels are default colours and become 0; the near match keeps its
		// value, so matching is exact.
		assertEquals(0, result.getRGB(0, 0));
		assertEquals(-22619, result.getRGB(1, 0));
		assertEquals(0, result.getRGB(2, 0));
	}

	@Test
	void cullInvisibleRemovesEmptyFacesCubesAndCubeKeys() throws IOException {
		// 4 px wide texture over texture_width 2: scale 2. Only pixel (3, 3) is set.
		int[] pixels = new int[16];
		pixels[15] = 0xFFFF0000;
		writeImage(dir.resolve("output/texture.png").toFile(), 4, 4, pixels);
		String empty = "{\"uv\": [0, 0], \"uv_size\": [1, 1]}";
		String seen = "{\"uv\": [1, 1], \"uv_size\": [1, 1]}";
		Files.write(dir.resolve("model.json"), ("{\"minecraft:geometry\": [{"
				+ "\"description\": {\"texture_width\": 2, \"texture_height\": 2},"
				+ "\"bones\": [{\"name\": \"a\", \"cubes\": ["
				+ "{\"uv\": {\"north\": " + empty + ", \"east\": " + seen + "}},"
				+ "{\"uv\": {\"up\": " + empty + "}}]},"
				+ "{\"name\": \"b\", \"cubes\": [{\"uv\": {\"down\": " + empty + "}}]}]}]}").getBytes(StandardCharsets.UTF_8));
		// The face counters are static and carry over between runs, so they are zeroed first.
		FaceCuller.total = 0;
		FaceCuller.culled = 0;

		// Three cubes count as 18 faces, six each. At scale 2, "empty" covers pixels 0 to 1 and
		// "seen" covers 2 to 3, which holds (3, 3), so the three empty faces are culled.
		assertTrue(run("cull_invisible").contains("Model total face：18culled：3"));

		String written = new String(Files.readAllBytes(dir.resolve("output/model.json")), StandardCharsets.UTF_8);
		assertTrue(written.contains("\n"), "pretty-printed");
		JsonArray bones = JsonParser.parseString(written).getAsJsonObject()
				.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
		JsonArray cubes = bones.get(0).getAsJsonObject().getAsJsonArray("cubes");
		assertEquals(1, cubes.size());
		JsonObject uv = cubes.get(0).getAsJsonObject().getAsJsonObject("uv");
		assertEquals("[east]", uv.keySet().toString());
		// Bone b lost its only cube, so its cubes key is removed rather than left empty.
		assertFalse(bones.get(1).getAsJsonObject().has("cubes"));
	}

	@Test
	void missingOrUnreadableInputsPrintAMessageAndWriteNothing() throws IOException {
		assertTrue(run("clean_texture").contains("未在当前目录下检测到名为 texture.png 的待处理图片"));
		assertFalse(Files.exists(dir.resolve("output")));

		Files.write(dir.resolve("model.json"), "{}".getBytes(StandardCharsets.UTF_8));
		assertTrue(run("cull_invisible").contains("Can't find <this dir>\\output\\texture.png texture file"));
		assertFalse(Files.exists(dir.resolve("output")));

		// A file that isn't an image is reported the same way instead of crashing.
		byte[] notAnImage = "not an image".getBytes(StandardCharsets.UTF_8);
		Files.write(dir.resolve("texture.png"), notAnImage);
		assertTrue(run("clean_texture").contains("未在当前目录下检测到名为 texture.png 的待处理图片"));
		Files.createDirectories(dir.resolve("output"));
		Files.write(dir.resolve("output/texture.png"), notAnImage);
		// ImageIO.read returns null for an unrecognised file, which is reported like a missing
		// one.
		assertTrue(run("cull_invisible").contains("Can't find <this dir>\\output\\texture.png texture file"));
		assertFalse(Files.exists(dir.resolve("output/model.json")));
	}
}
