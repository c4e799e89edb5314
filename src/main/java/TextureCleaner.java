/*
 * Erases a fixed set of exact colours from texture.png in the working directory by setting each
 * matching pixel to 0, which is fully transparent in ARGB. The result is saved to
 * output/texture.png, the file FaceCuller later reads. start loads the image into the shared
 * static field, and cleanTexture does the scan and the write.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class TextureCleaner {
	public static BufferedImage texture;
	
	public static void cleanTexture() {
		int width = texture.getWidth();
		int height = texture.getHeight();
		int pixel;
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				pixel = texture.getRGB(i, j);
				// Colours are compared as whole ARGB ints, so a pixel matches only when its alpha
				// and all three channels equal a listed value.
				if (pixel == -22620 
						|| pixel == -751994
						|| pixel == -1110101
						|| pixel == -1895
						|| pixel == -8661761
						|| pixel == -10765068
						|| pixel == -8650845
						|| pixel == -12326771
						|| pixel == -1246979
						|| pixel == -4926239
						|| pixel == -9537396
						|| pixel == -11312780
						|| pixel == -467598) {
					texture.setRGB(i, j, 0);
				}
			}
		}
		
		File file = new File(System.getProperty("user.dir") + "/output/texture.png");
		String folderPath = System.getProperty("user.dir") + "/output";
		Path folder = Paths.get(folderPath);

		try {
		    Files.createDirectories(folder);
		} catch (IOException e) {
			//can't create or folder exists
		}
		
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			ImageIO.write(texture, "png", file);
			System.out.println("done!");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void start() {
		String path = System.getProperty("user.dir") + "/texture.png";
		
		texture = null;
		
		try {
			texture = ImageIO.read(new File(path));
			if (texture == null) throw new IOException("Not a readable image: " + path);
			cleanTexture();
		} catch (IOException e) {
			e.printStackTrace();
			// Also reached when the file exists but cannot be decoded, since a null read result is
			// turned into an IOException.
			System.out.println("未在当前目录下检测到名为 texture.png 的待处理图片");
			return;
		}	
		
	
	}
}
