/*
 * Serializable record of one app: package name, label, size, path and a selected flag, each with a
 * plain getter and setter and no other logic. Nothing here checks or derives values, so fields
 * stay null, 0 or false until set.
 */
package app.cleaner;

import java.io.Serializable;

public class AppInfo2 implements Serializable {
	private String packageName;
	private String label;
	private long size;
    private String path;
    private boolean selected;

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

    public String getPath() {
        return path;
    }

	public long getSize() {
		return size;
	}

    public boolean isSelected() {
        return selected;
    }

	  public void setLabel(String value){
	    this.label = value;
	  }

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(long value) {
		this.size = value;
	}

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
