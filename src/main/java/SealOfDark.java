import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class SealOfDark extends MIDlet {

	public static SealOfDark instance = null;
	Display display = null;
	GameCanvas currentOverlay;
	GameCanvas2 gameCanvas;// 游戏画布
	Thread worker;

	// 构造函数
	public SealOfDark() {
		// Set here so the running MIDlet can be reached through the static field.
		instance = this;
		display = Display.getDisplay(this);
	}

	// 初始化
	public void startApp() {
		gameCanvas = new GameCanvas2();
		display.setCurrent(gameCanvas);
	}

	public void pauseApp() {
	}

	// 退出
	public void destroyApp(boolean unconditional) {
		instance.notifyDestroyed();
	}

	// 按指定宽度和换行符把文本拆成多行
	public String[] wrapText(String a_Text, int a_wrapWidth, Font font) {

		// 储存每行字符串的向量
		java.util.Vector line = new java.util.Vector();

		int c = 0, w = 0; // c为行数，w代表当前行所占宽度

		String wrapString; // 用于存放每次截取的一行字符串

		int c1 = 0, c2 = a_Text.length(); // c1为当前字符下标，c2为总长度

		// 每次循环截取一行，直到全部字符处理完毕
		do {
			// Each pass builds one line. It stops after a newline, or before the first character
			// that would push the width past a_wrapWidth; that character starts the next line. A
			// character wider than a_wrapWidth by itself gets a line alone.
			int beginPos = c1; // 本行起始下标
			w = 0;
			boolean isLineSep = false;
			while (c1 < c2)
			{
				char ch = a_Text.charAt(c1);
				if (ch == '\n') {
					isLineSep = true;
					c1++; // 跳过换行符
					break;
				}
				String chs = ch + "";
				w += font.stringWidth(chs); // 当前总宽度
				if (w > a_wrapWidth && c1 > beginPos)
					break; // 若超过指定宽度，则当前一行文字结束
				c1++; // 下标自增取下一个字符
			}
			c++; // 行数自增
			// 此处开始切割字符串
			if (isLineSep) {
				// c1 already points past the newline, so c1 - 1 leaves it out of the line.
				wrapString = a_Text.substring(beginPos, c1 - 1); // 不包含换行符
			} else {
				wrapString = a_Text.substring(beginPos, c1);
			}

			line.addElement(wrapString);
		} while (c1 < c2);
		// The body runs before the test, so empty text gives one empty line, but a final newline
		// adds none: "ab\n" gives just "ab".
		String lineWrap[] = new String[c];

		line.copyInto(lineWrap);

		return lineWrap;
	}
}
