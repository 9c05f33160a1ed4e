package app.dedup;

/**
 * UI state for one setting. The selection mode starts as SelectionMode.NONE, and label, hint
 * and detail are null until set.
 */
public class ItemState {

	private String label;
	private String hint;
	private String detail;
	private SelectionMode selectionMode;
	private SettingKey source;

	/**
	 * source is fixed here and has no setter.
	 */
	public ItemState(SettingKey source) {
		this.selectionMode = SelectionMode.NONE;
		this.source = source;
	}

	public SettingKey getSource() {
		return source;
	}

	public void setSelectionMode(SelectionMode selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHint() {
		return hint;
	}

	public void setDetail(String text) {
		this.detail = text;
	}

	public String getDetail() {
		return this.detail;
	}

	public SelectionMode getSelectionMode() {
		return selectionMode;
	}

}
