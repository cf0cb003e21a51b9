package john.safehide.adapter;

import java.util.ArrayList;

/**
 * The shown category: its name, its folder and its files. The list is empty until the first load.
 */
public class SafeWrapper {

	String fileType;
	String filePath;
	ArrayList<FileWrapper> fileWrappers = new ArrayList<FileWrapper>();

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public ArrayList<FileWrapper> getFileWrappers() {
		return fileWrappers;
	}

	public void setFileWrappers(ArrayList<FileWrapper> fileWrappers) {
		this.fileWrappers = fileWrappers;
	}
}
