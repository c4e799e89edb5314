/*
 * Removes cube faces from a Bedrock geometry model when their texture region holds only fully
 * transparent pixels. start loads output/texture.png and model.json from the working directory,
 * then cullFaces walks every bone's cubes and hands each uv object to cullFace, which uses getUV
 * to normalise each face rectangle and isFullyTransparent to scan it on the image. Static fields
 * carry the shared state: texture and texScale must be set before any scan, while total and culled
 * collect the counts for the summary. The pruned model is written as pretty-printed JSON to
 * output/model.json.
 */
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class FaceCuller {
	static BufferedImage texture;
	static File json;
	static String jsonStr;
	static BufferedReader reader;
	static Gson JSON = new Gson();
	static int formatTexWidth;
	static int formatTexHeight;
	/**
	 * Image pixels per model texture unit. It is taken from the widths only and applied to both
	 * axes; for example, a 128-pixel image with texture_width 64 gives 2.
	 */
	static float texScale;
	
	/**
	 * total adds six per cube whether or not each face is present, while culled adds one per
	 * removed face.
	 */
	static int total;
	static int culled;
	
	static void cullFaces() {
		JsonObject jsonObject = JSON.fromJson(jsonStr, JsonObject.class);

		JsonObject description = jsonObject.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonObject("description");
		formatTexWidth = description.get("texture_width").getAsInt();
		formatTexHeight = description.get("texture_height").getAsInt();
		int texWidth = texture.getWidth();
		int texHeight = texture.getHeight();
		texScale = (float)texWidth / formatTexWidth;

		JsonArray bones = jsonObject.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones");
		for (JsonElement j : bones) {
			JsonObject bone = j.getAsJsonObject();
			if (bone.has("cubes")) {
				JsonArray cubes = bone.getAsJsonArray("cubes");
				total += cubes.size() * 6;
				// Removals are collected and applied after the loop, because removing from the
				// JsonArray while iterating over it would throw a ConcurrentModificationException.
				List<JsonElement> cubesToRemove = new ArrayList<>();
				for (JsonElement i : cubes) {
					JsonObject cube = i.getAsJsonObject();
					cullFace(cube.getAsJsonObject("uv"));
					// A cube with no faces left is dropped entirely, and a bone whose cubes array
					// ends up empty loses that key.
					if (cube.getAsJsonObject("uv").entrySet().isEmpty()) {
						cubesToRemove.add(i);
					}
				}
				for (JsonElement i : cubesToRemove) {
					cubes.remove(i);
				}
				if (cubes.size() == 0) {
					bone.remove("cubes");
				}
			}
		}
		
		// When no bone has cubes, total is zero and the printed rate is NaN.
		System.out.println("Model total face：" + total + "culled：" + culled + "optimize rate：" + (float)culled / total);
		
		String folderPath = System.getProperty("user.dir") + "/output";
		Path folder = Paths.get(folderPath);

		try {
		    Files.createDirectories(folder);
		} catch (IOException e) {
			//can't create or folder exists
		}
		
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try (FileWriter fileWriter = new FileWriter(System.getProperty("user.dir") + "/output/model.json")) {
		    gson.toJson(jsonObject, fileWriter);

		    System.out.println("Written：" + System.getProperty("user.dir") + "/output/model.json");
		} catch (IOException e) {
			System.out.println("Failed to write file");
		    e.printStackTrace();
		}
		
		
	}
	

	/**
	 * Each of the six named faces is checked on its own. Absent faces are skipped, and a face is
	 * removed only when isFullyTransparent returns true.
	 */
	static void cullFace(JsonObject uv) {
		float[] uvParams;
		if (uv.has("north")) {
			uvParams = getUV(uv.getAsJsonObject("north"));
			if (isFullyTransparent(uvParams[0], uvParams[1], uvParams[2], uvParams[3])) {
				uv.remove("north");
			}
		}
		if (uv.has("east")) {
			uvParams = getUV(uv.getAsJsonObject("east"));
			if (isFullyTransparent(uvParams[0], uvParams[1], uvParams[2], uvParams[3])) {
				uv.remove("east");
			}
		}
		if (uv.has("south")) {
			uvParams = getUV(uv.getAsJsonObject("south"));
			if (isFullyTransparent(uvParams[0], uvParams[1], uvParams[2], uvParams[3])) {
				uv.remove("south");
			}
		}
		if (uv.has("west")) {
			uvParams = getUV(uv.getAsJsonObject("west"));
			if (isFullyTransparent(uvParams[0], uvParams[1], uvParams[2], uvParams[3])) {
				uv.remove("west");
			}
		}
		if (uv.has("up")) {
			uvParams = getUV(uv.getAsJsonObject("up"));
			if (isFullyTransparent(uvParams[0], uvParams[1], uvParams[2], uvParams[3])) {
				uv.remove("up");
			}
		}
		if (uv.has("down")) {
			uvParams = getUV(uv.getAsJsonObject("down"));
			if (isFullyTransparent(uvParams[0], uvParams[1], uvParams[2], uvParams[3])) {
				uv.remove("down");
			}
		}	
	}
	
	/**
	 * Returns {u, v, width, height} with non-negative sizes. A negative size means the rectangle
	 * extends backwards, so the start is shifted: u 10 with width -4 becomes u 6 with width 4,
	 * covering the same span.
	 */
	static float[] getUV(JsonObject face) {
		JsonArray uv = face.getAsJsonArray("uv");
		JsonArray uvSize = face.getAsJsonArray("uv_size");
		
		float u = uv.get(0).getAsFloat();
		float v = uv.get(1).getAsFloat();
		float width = uvSize.get(0).getAsFloat();
		float height = uvSize.get(1).getAsFloat();
		
		if (width < 0) {
			u += width;
			width *= -1;
		}
		if (height < 0) {
			v += height;
			height *= -1;
		}
		
		return new float[] {u, v, width, height};
	}
	
	/**
	 * Scales the rectangle to image pixels and returns false at the first pixel whose ARGB value
	 * is not zero, so a pixel with alpha 0 but nonzero colour still keeps the face.
	 */
	static boolean isFullyTransparent(float x, float y, float dx, float dy) {
		x *= texScale;
		y *= texScale;
		dx *= texScale;
		dy *= texScale;
		int pixel = 0;
		// The tiny offset keeps a product like 5.9999999 from truncating to 5. With texScale 2, u
		// 3 and width 2, the loop scans columns 6 through 9 and stops before 10.
		for (int i = (int)(x + 0.0000001); i < x + dx; i++) {
			for (int j = (int)(y + 0.0000001); j < y + dy; j++) {
				try {
					pixel = texture.getRGB(i, j);
				}catch (Exception e) {
					// pixels outside the texture count as transparent
				}
				if (pixel != 0) return false;
			}
		}	
		culled += 1;
		return true;
	}
	
	public static void start() {
		String path = System.getProperty("user.dir") + "/output/texture.png";

		texture = null;

		try {
			texture = ImageIO.read(new File(path));
			if (texture == null) throw new IOException("Not a readable image: " + path);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Can't find <this dir>\\output\\texture.png texture file");
			return;
		}

		try {
			// The model is read from the working directory itself, not from output. Lines are
			// joined without separators, which is fine for JSON whitespace between tokens.
			json = new File(System.getProperty("user.dir") + "/model.json");
			reader = new BufferedReader(new FileReader(json));

			String line;
			StringBuilder res = new StringBuilder();

			while ((line = reader.readLine()) != null) {
				res.append(line);
			}

			jsonStr = res.toString();

			cullFaces();

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Can't read model.json in this dir");
		} finally {
			// Closing happens whether or not parsing succeeded, and any non-IO exception from
			// cullFaces still passes through this block.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		
	
	}

}
