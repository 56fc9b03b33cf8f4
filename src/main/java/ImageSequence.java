/*
 * Loads a set of images from one ".msr" resource and draws one frame at a time inside a clip. load
 * reads a little-endian frame count N, then N+1 offsets, then each frame's bytes, and decodes each
 * frame into an Image. drawFrame and drawFrameClipped paint a frame at its top-left corner.
 * clearFrames drops every image, which lets a later load read the file again.
 */
import java.io.IOException;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageSequence {
	private String name;// 图片名字
	private int sheetWidth;// sheet的宽度
	Image frames[] = null;// 图片数组
	int frameWidth;
	int frameHeight;
	int columns;
	int rows;
	private DataInputStream stream;
	private int[] frameOffsets;

	ImageSequence(String a_name, int a_columns, int a_rows)// 构造函数，参数为图片名称、列、行
	{
		name = a_name;// 标题
		frames = new Image[a_columns * a_rows];// 数量
		columns = a_columns;
		rows = a_rows;
	}
	
	/**
	 * load writes one slot for each frame in the file, so imagesCount sets how many frames fit.
	 */
	ImageSequence(String a_name, int a_columns, int a_rows, int imagesCount)// 参数为图片名称、列、行、图片数量
	{
		name = a_name;// 标题
		frames = new Image[imagesCount];// 数量
		columns = a_columns;
		rows = a_rows;
	}

	void clearFrames()// 清除frames中的图片
	{
		System.out.println("delete " + name);
		for (int i = 0; i < frames.length; i++) {
			frames[i] = null;
		}
	}

	void drawFrame(Graphics g, int frameToDraw, int x, int y) {
		if (frames[frameToDraw] == null)
			return;
		// Negative coordinates trim the clip to the visible part; x = -10 with a 32-wide frame
		// clips from 0 with width 22.
		if (x >= 0 && y >= 0) {
			g.setClip(x, y, frames[frameToDraw].getWidth(),
					frames[frameToDraw].getHeight());
		} else {
			int cx = x;
			int cy = y;
			int width = frames[frameToDraw].getWidth();
			int height = frames[frameToDraw].getHeight();
			if (x < 0) {
				width += x;
				cx = 0;
			}
			if (y < 0) {
				height += y;
				cy = 0;
			}
			g.setClip(cx, cy, width, height);
		}

		g.drawImage(frames[frameToDraw], x, y, Graphics.TOP + Graphics.LEFT);
	}

	void drawFrameClipped(Graphics g, int frameToDraw, int x, int y) {
		// clipRect intersects with the caller's current clip, where drawFrame's setClip replaces
		// it.
		if (x >= 0 && y >= 0) {
			g.clipRect(x, y, frames[frameToDraw].getWidth(),
					frames[frameToDraw].getHeight());
		} else {
			int cx = x;
			int cy = y;
			int width = frames[frameToDraw].getWidth();
			int height = frames[frameToDraw].getHeight();
			if (x < 0) {
				width += x;
				cx = 0;
			}
			if (y < 0) {
				height += y;
				cy = 0;
			}
			g.clipRect(cx, cy, width, height);
		}

		g.drawImage(frames[frameToDraw], x, y, Graphics.TOP + Graphics.LEFT);
	}
	
	public void load() {
		// A non-null first frame marks the sequence as loaded, so later calls read nothing.
		if (frames[0] != null)
			return;

		try {
			stream = new DataInputStream(getClass().getResourceAsStream(name + ".msr"));

			// One more offset than frames is kept so each frame's length is the gap to the next
			// offset.
			int frameCount = readInt() + 1;

			frameOffsets = new int[frameCount];

			// read the offsets
			for (int index = 0; index < frameCount; index++) {
				frameOffsets[index] = readInt();
			}

			// read the frames
			for (int i = 0; i < frameCount - 1; i++) {
				byte frameData[] = readFrameBytes(i);
				try {
					frames[i] = Image.createImage(frameData, 0,
							frameData.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			stream = null;
		}
		// for now the assumption is that all frames are the same size.
		frameWidth = frames[0].getWidth();
		frameHeight = frames[0].getHeight();
		sheetWidth = frames[0].getWidth();
		System.out.println(name + " load over");
	}

	private byte[] readFrameBytes(int frame) {
		// Offsets 8 and 120 give a 112-byte frame; frames must be read in order because readFully
		// continues from the current stream position.
		byte frameData[] = new byte[frameOffsets[frame + 1]
				- frameOffsets[frame]];
		try {
			stream.readFully(frameData);
		} catch (Exception e) {
			System.out.println("==" + e);
		}
		return frameData;
	}

	// 读取一个小端序的int
	private int readInt() throws Exception {
		byte[] bInt = new byte[4];
		stream.readFully(bInt);
		// Masking with 0xff drops sign extension; bytes 01 02 00 00 give 1 + 512 = 513.
		int s0 = bInt[0] & 0xff;
		int s1 = bInt[1] & 0xff;
		int s2 = bInt[2] & 0xff;
		int s3 = bInt[3] & 0xff;
		int result = s0 + (s1 << 8) + (s2 << 16) + (s3 << 24);
		bInt = null;
		return result;
	}
}
