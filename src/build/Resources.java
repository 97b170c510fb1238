import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's resource files, as their readers read them, with blank
 * placeholder art: r0 (images and music), l0, l1... (from lN.txt: locale code,
 * language name, then id=text lines) and the world files 69-74 (mesh user ids).
 * Run: java src/build/Resources.java src/build target/classes
 */
public class Resources {
	public static void main(String[] args) throws Exception {
		File in = new File(args[0]), out = new File(args[1]);
		out.mkdirs();
		for (int n = 0; new File(in, "l" + n + ".txt").exists(); n++)
			write(new File(out, "l" + n), locale(Files.readAllLines(new File(in, "l" + n + ".txt").toPath(), StandardCharsets.UTF_8)));
		write(new File(out, "r0"), archive());
		// world 0: HoleScene.mappingTable's world-0 ids and the tile pieces 1-5 (flat, slopes 2-5)
		write(new File(out, "69"), world(1, 2, 3, 4, 5, 25, 26, 31, 32, 33, 34, 35, 27, 28, 29, 30, 38, 41, 42, 43, 47, 48, 49, 50,
				51, 52, 53, 56, 57, 58, 59, 55));
		for (int golfer = 70; golfer <= 73; golfer++)
			write(new File(out, "" + golfer), world(golfer));
		write(new File(out, "74"), world(44));
	}

	static byte[] locale(List<String> lines) throws Exception {
		String[] strings = new String[164];
		java.util.Arrays.fill(strings, "");
		for (String line : lines.subList(2, lines.size()))
			strings[Integer.parseInt(line.substring(0, line.indexOf('=')))] = line.substring(line.indexOf('=') + 1);
		ByteArrayOutputStream texts = new ByteArrayOutputStream(), file = new ByteArrayOutputStream();
		DataOutputStream text = new DataOutputStream(texts), data = new DataOutputStream(file);
		data.writeUTF(lines.get(0));
		data.writeUTF(lines.get(1));
		int start = file.size() + 4 * strings.length;
		for (String s : strings) {
			data.writeInt(start + texts.size());
			text.writeUTF(s);
		}
		texts.writeTo(data);
		return file.toByteArray();
	}

	static byte[] archive() throws Exception {
		byte[][] entries = new byte[75][0];
		entries[0] = midi(60, 64, 67, 72, 67, 64); // menu and intro music
		entries[1] = midi(67, 65, 64, 62, 64, 65, 67, 60); // course music
		entries[15] = png(48, 48, 0x3C6E28); // sound question
		entries[19] = png(256, 40, 0x58A040); // hills, theme 1
		entries[20] = png(256, 40, 0x707888); // hills, theme 2 and any other
		entries[21] = png(256, 40, 0x806040); // hills, theme 3
		entries[22] = png(8, 8, 0xFFFFFF); // ball sprite
		entries[23] = png(8, 8, 0xFFE000); // aim trail sprite
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(file);
		int offset = 76 * 4;
		for (byte[] entry : entries) {
			data.writeInt(offset);
			offset += entry.length;
		}
		data.writeInt(offset);
		for (byte[] entry : entries)
			data.write(entry);
		return file.toByteArray();
	}

	static byte[] png(int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A one-track MIDI file playing the notes a quarter note each. */
	static byte[] midi(int... notes) throws Exception {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int note : notes)
			track.write(new byte[] { 0, (byte) 0x90, (byte) note, 100, 96, (byte) 0x80, (byte) note, 0 });
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(file);
		data.writeBytes("MThd");
		data.writeInt(6);
		data.writeShort(0);
		data.writeShort(1);
		data.writeShort(96);
		data.writeBytes("MTrk");
		data.writeInt(track.size());
		track.writeTo(data);
		return file.toByteArray();
	}

	static byte[] world(int... ids) throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(file);
		data.writeInt(ids.length);
		for (int id : ids)
			data.writeInt(id);
		return file.toByteArray();
	}

	static void write(File file, byte[] bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}
}
