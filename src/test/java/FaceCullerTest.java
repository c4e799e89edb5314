/*
 * Checks FaceCuller's static UV and transparency helpers directly against a freshly built shared
 * texture.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The UV rules that decide whether a face is culled, on a 4x4 texture whose only set pixel is (3, 3).
 */
public class FaceCullerTest {
	@BeforeEach
	void setUp() {
		FaceCuller.texture = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		FaceCuller.texture.setRGB(3, 3, 0xFFFF0000);
		// Scale 1 maps one UV unit onto one pixel.
		FaceCuller.texScale = 1;
	}

	@Test
	void negativeUvSizeIsFoldedBack() {
		JsonObject face = JsonParser.parseString("{\"uv\": [10, 4], \"uv_size\": [-6, -2]}").getAsJsonObject();
		// Start plus negative size gives 10-6=4 and 4-2=2, and the sizes come back as 6 and 2.
		assertArrayEquals(new float[] {4, 2, 6, 2}, FaceCuller.getUV(face));
	}

	@Test
	void partialLastPixelIsChecked() {
		// Columns 2.5 to 3.5 reach column 3, so the set pixel is found; columns 2 to 3 stop before
		// it.
		assertFalse(FaceCuller.isFullyTransparent(2.5f, 3, 1, 1));
		assertTrue(FaceCuller.isFullyTransparent(2, 3, 1, 1));
	}

	@Test
	void pixelsPastTheEdgeCountAsEmpty() {
		// Columns 2 to 5 run past the 4-pixel edge and rows 0 to 1 miss row 3, so the call must
		// return true without throwing.
		assertTrue(FaceCuller.isFullyTransparent(2, 0, 4, 2));
	}
}
