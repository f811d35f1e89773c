/*
 * Holds a list of resolutions that may be sorted either way. Its helpers step an index toward a
 * higher or lower resolution and pick the largest entry within a pixel budget, so callers need not
 * care about the direction. The direction is cached in a field, Ascending by default, and only
 * updateSortOder refreshes it, so call that after filling or reordering the list; the other
 * methods read the cached order.
 */
package com.belmevia.sdk.pub.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SCResolutionList extends ArrayList<SCResolution>{
	private static final long serialVersionUID = -1995146675815781473L;
	private SortOrder _sortOrder = SortOrder.Ascending;
	
	public SCResolutionList(){
		super();
	}
	
	public SCResolutionList(int capacity){
		super(capacity);
		
	}
	
	public SCResolutionList(Collection<? extends SCResolution> collection){
		super(collection);
	}
	
	/**
	 * Maps an index to the position it would have in ascending order; in a descending list of 4,
	 * index 0 maps to 3.
	 */
	public int getAscendingIdx(int idx){
		return isAscending() ? idx : (size() - idx - 1);
	}
	
	public int getLowIdx(){
		return (size() == 0 || isAscending()) ? 0 : size() - 1;
	}
	
	public int getHighIdx(){
		return (size() == 0 || !isAscending()) ? 0 : size() - 1;
	}
	
	/**
	 * Compares only the first and last entries, so it assumes the list is already sorted; lists
	 * with fewer than two entries count as ascending, and None is never chosen.
	 */
	public SortOrder updateSortOder(){
		_sortOrder = SortOrder.Ascending;
		
		if(size() < 2)
			return _sortOrder;
		
		int cmp = get(0).compareTo(get(size() - 1));
		if(cmp > 0)
			_sortOrder = SortOrder.Descending;
		
		return _sortOrder;
	}
	
	public boolean isAscending(){
		return _sortOrder == SortOrder.Ascending;
	}
	
	public boolean isMaxResolutionIndex(int idx){
		if(isAscending())
			return idx >= size() - 1;
		else
			return idx == 0;
	}
	
	/**
	 * Steps one place toward the higher resolution and stays put at the top, so repeated calls
	 * settle on the highest entry.
	 */
	public int increaseResolutionIndex(int idx){
		return isMaxResolutionIndex(idx) ? idx : (isAscending() ? idx + 1 : idx - 1);
	}
	
	/**
	 * Mirror of increaseResolutionIndex, held in place at the smallest entry.
	 */
	public int decreaseResolutionIndex(int idx){
		return isMinResolutionIndex(idx) ? idx : (isAscending() ? idx - 1 : idx + 1);
	}
	
	public boolean isMinResolutionIndex(int idx){
		if(isAscending())
			return idx == 0;
		else
			return idx >= size() - 1;
	}
	
	/**
	 * Returns the index of the largest resolution whose area does not exceed pixels, or 0 for an
	 * empty list.
	 */
	public int getMaxResolutionIdx(long pixels) {
        if (size() < 1)
            return 0;

        if (isAscending()) {
            return getMaxResolutionIdxAsc(pixels);
        }

        return getMaxResolutionIdxDesc(pixels);
    }

    /**
     * For areas 76800, 307200 and 921600 with pixels 400000, the loop stops at index 2 (larger)
     * and returns 1; pixels 307200 returns 1 by exact match. A budget below 76800 gives max(0, -1)
     * = 0, and one above every area falls through to the last index.
     */
    private int getMaxResolutionIdxAsc(long pixels) {
        for (int i = 0; i < size(); i++) {
            SCResolution r = get(i);

            long res = r.width * r.height;
            if (res >= pixels) {
                if (res > pixels) {
                    return Math.max(0, i - 1);
                }
                return Math.max(0, i);
            }
        }
        return size() - 1;
    }

    /**
     * Walks from the largest entry down and returns the first area within the budget; if none
     * fits, it returns the last, smallest entry.
     */
    private int getMaxResolutionIdxDesc(long pixels) {
        for (int i = 0; i < size(); i++) {
            SCResolution r = get(i);
            long res = r.width * r.height;
            if (res <= pixels) {
                return i;
            }
        }
        return size() - 1;
    }

	@Override
	public String toString() {
		return "SCResolutionList [sortOrder=" + _sortOrder + ", "
				+ Arrays.toString(toArray()) + "]";
	}

	public static enum SortOrder{
		None,
		Ascending,
		Descending
	}

	
}
