/*
 * Holds a width and height with value equality, plus a compare method that also orders sizes where
 * one dimension grows and the other shrinks.
 */
package com.belmevia.lib.video;

public class VideoRes {
	protected int width;
	protected int height;
	
	public VideoRes(int width, int height) {
		super();
		this.width = width;
		this.height = height;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if(object != null) {
			if(object instanceof VideoRes) {
				VideoRes res = (VideoRes)object;
				result =  (res.getWidth() == getWidth())
						&&
						(res.getHeight() == getHeight());
			}
			else result = super.equals(object);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return 31 * width + height;
	}
	
	public int compare(VideoRes res) {
        int r = -1;
        // res must not be null. Equal sizes give 0, and a size smaller in both dimensions gives
        // -1.
        if(res.width == this.width && res.height == this.height) {
            r = 0;
        }
        else if(this.width < res.width && this.height < res.height ) {
            r = -1;
        }
        else if(this.width > res.width && this.height > res.height) {
            r = 1;
        }
        else {
            // In the mixed case, the larger width+height wins and a tie goes to the wider size.
            // For example, 640x480 against 480x640 returns 1, and the reverse returns -1.
            if(this.width + this.height > res.width + res.height
                    || (this.width + this.height == res.width + res.height && this.width > res.width)) {
                r = 1;
            }
        }

        return r;
	}
}
