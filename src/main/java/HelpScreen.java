/*
 * Help panel made of a header, a box and six outlined text lines. reset empties the cells, reloads
 * the header from the title resources and adds every widget, with all but the header hidden.
 * select shows the box and fills the rows of one message, and close hides them again. reset must
 * run before select so the widgets sit in their cells.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends ChannelGroup {
	/**
	 * Cell 0 holds the header, cell 1 the box and cell 2 the six text lines.
	 */
	private static final int[] PANEL_SIZES = { 1, 1, 6 };
	/**
	 * Row count per message; message 1 uses only five rows.
	 */
	private static final int[] ROW_COUNTS = { 6, 5 };
	private static final String[][] MESSAGES = {
		{ "「★パズル！サンプル」会員になれば", "もっとハイレベルな", "れんさテクニックが覚えられる", "「じっせん」モードが遊べるよ。", "ほかにも「ぷよぷよ」シリーズや", "たくさんのアプリが遊びホーダイ！" },
		{ "体験版はここまで！", "製品版ではもんだいも", "ふえてもっとたくさんの", "れんさに挑戦できます！", "ぜひ入会してね！" }
	};
	/**
	 * First row y per message; rows step 14 pixels, so message 0 spans y 159 to 229.
	 */
	private static final int[] ROW_Y = { 159, 166 };

	private RegionSprite header;
	private Cursor2 box;
	private OutlinedText[] lines;

	public HelpScreen() {
		super(3, PANEL_SIZES);
		this.header = new RegionSprite();
		this.box = new Cursor2();
		this.lines = new OutlinedText[6];
		for (int i = 0; i < 6; i++) {
			this.lines[i] = new OutlinedText();
		}
	}

	public final void reset() {
		final ResourceBundle resources = AppContext.titleResources.mainChannel;
		this.resetAll();
		this.header.setData(resources);
		this.header.setIndex(1);
		this.header.zOrder = 0;
		this.cells[0].add(this.header);
		this.box.visible = false;
		this.cells[1].add(this.box);
		for (int i = 0; i < 6; i++) {
			this.lines[i].anchor = Graphics.HCENTER | Graphics.VCENTER;
			this.lines[i].visible = false;
			this.lines[i].color = 0xffffff;
			this.cells[2].add(this.lines[i]);
		}
	}

	public final void select(int msgIdx) {
		this.box.setSize(199, 80);
		this.box.setPosition(117, 192);
		this.box.visible = true;
		for (int row = 0; row < ROW_COUNTS[msgIdx]; row++) {
			this.lines[row].text = MESSAGES[msgIdx][row];
			this.lines[row].outlined = true;
			this.lines[row].visible = true;
			this.lines[row].setPosition(120, ROW_Y[msgIdx] + row * 14);
		}
	}

	public final void close() {
		this.box.visible = false;
		for (int i = 0; i < 6; i++) {
			this.lines[i].visible = false;
		}
	}
}
