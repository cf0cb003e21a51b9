package john.safehide.adapter;

/**
 * One hidden file of the safe's list: its name in the category folder and whether it is selected.
 */
public class FileWrapper {

	String fileName;
	boolean select;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
