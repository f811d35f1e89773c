/*
 * Holds one frame's metadata, filled from int arrays written by native calls, with Index fixing
 * the slot of each field. update copies the slots and turns the color model code into a ColorModel
 * through ColorModel.create. The default constructor marks the info as ERROR_NOT_INITIALIZED until
 * update runs. NativeVideoContext reuses its own array and calls update after each decode or peek.
 */
package com.belmevia.lib.android.nativevideo.core;

public class FrameInfo {
	
	/**
	 * Counts every Index constant including None, so it is 8, while the real data uses 7 slots (0
	 * to 6).
	 */
	private static int __length = Index.values().length; 
	
	public static int length(){
		return __length;
	}
	
	public final static int ERROR_NOT_INITIALIZED = -2000;
	

	private int _error = 0;
	private int _width = 0;
	private int _height = 0;
	/**
	 * Left null by the default constructor until update or another constructor sets it.
	 */
	private ColorModel _colorModel;
	private int _sizeInBytes = 0;
	private int _orientation = 0;
	private int _ssrc = 0;
	
	public FrameInfo(){
		_error = ERROR_NOT_INITIALIZED;
	}
	
	public FrameInfo(int[] values){
		update(values);		
	}
	
	public FrameInfo(FrameInfo o){
		this(o._error, o._width, o._height, o._colorModel, o._sizeInBytes, o._orientation, o._ssrc);
	}
	
	public FrameInfo(int error, int width, int height, ColorModel colorModel, int sizeInBytes, int orientation, int ssrc){
		_error = error;
		_width = width;
		_height = height;
		_colorModel = colorModel;
		_sizeInBytes = sizeInBytes;
		_orientation = orientation;
		_ssrc = ssrc;
	}
	
	public void update(int[] values){
		// Requires at least __length - 1 slots. A 7-element array passes and slots 0 to 6 are
		// read, while a 6-element array throws. Extra slots are ignored.
		if (values.length < __length - 1){
			throw new IllegalArgumentException();
		}
		
		_error = values[Index.Error.value()];
		_width = values[Index.Width.value()];
		_height = values[Index.Height.value()];
		_colorModel = ColorModel.create(values[Index.ColorModel.value()]);
		_sizeInBytes = values[Index.SizeInBytes.value()];
		_orientation = values[Index.Orientation.value()];
		_ssrc = values[Index.Ssrc.value()];
		
	}

	public int getError() {
		return _error;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public ColorModel getColorModel() {
		return _colorModel;
	}

	public int getSizeInBytes() {
		return _sizeInBytes;
	}

	public int getOrientation() {
		return _orientation;
	}
	
	public int getSsrc(){
		return _ssrc;
	}
	
	public void setOrientation(int orientation){
		_orientation = orientation;
	}
	
	public void setSsrc(int ssrc){
		_ssrc = ssrc;
	}
	
	@Override
	public String toString() {
		// Orientation and ssrc are not included in the text.
		return  "\t" + "Error:" + _error
				+ "; Dimension: " + _width + "x" + _height 
				+ "; tSize: " + _sizeInBytes
				+ "; ColorModel: " + _colorModel;
	}

	/**
	 * Slot positions in the native result array; None (-1) is only the fallback of create and is
	 * never used as a position.
	 */
	public static enum Index {
		None(-1),
		Error(0), 
		Width(1), 
		Height(2), 
		ColorModel(3), 
		SizeInBytes(4), 
		Orientation(5),
		Ssrc(6);
		private int _value;
		
		public int value(){
			return _value;
		}
		
		private Index(int value){
			_value = value;
		}
		
		public static Index create(int value){
			for (Index index : Index.values()){
				if (value == index.value()){
					return index;
				}
			}
			return Index.None;
		}
		
	}
}
