/*
 * Holds one row of the cleanup list: an app or file entry with icon, label, package name, path,
 * three sizes, a group type and a selection flag. The full constructor fills every field, while
 * CacheItem(int) builds a header row with only a type, leaving size 0, selected false and every
 * reference null. Only selected can change after construction. Two items are equal when package
 * name and path match, so label, sizes, type and selection play no part in equality.
 */
package app.cleaner;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Objects;

public class CacheItem implements Serializable {
	private Drawable icon;
	private String label;
	private String packageName;
	private long size;
	private long dataSize;
	private long cacheSize;
	private String path;
    private boolean selected = false;
    private int type;

    public CacheItem(String packageName, String label, Drawable icon, long dataSize, long cacheSize, long size, int type, boolean selected, String path) {
		this.size = size;
		this.dataSize = dataSize;
		this.cacheSize = cacheSize;
		this.packageName = packageName;
		this.label = label;
		this.icon = icon;
        this.type = type;
        this.selected = selected;
        this.path = path;
	}
	public CacheItem(int type) {
        this.type = type;
    }

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public long getSize() {
		return size;
	}
	public long getDataSize(){ return dataSize;}
	public long getCacheSize(){ return cacheSize;}
	
	/**
	 * Same package name and path, compared by value; anything that is not a CacheItem differs.
	 */
	@Override
	  public boolean equals(final Object object){
	    return object instanceof CacheItem && Objects.equals(this.packageName, ((CacheItem)object).getPackageName())
	            && Objects.equals(this.path, ((CacheItem)object).getPath());
	  }

	public String getPackageName() {
		return packageName;
	}

	public String getPath() {
	    return path;
    }

    public boolean isSelected() {
        return selected;
    }
    public int getType() {
        return type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
