package com.belmevia.sdk.lib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;

import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Cursor adapter that mixes section header rows in with the cursor rows. List positions count both
 * kinds, so every lookup into the cursor first subtracts the headers that come before the
 * position. mSections maps a header's list position to its section object.
 */
public abstract class BaseSectionCursorAdapter extends CursorAdapter implements SectionIndexer {

  /**
   * The cursor position to return if a section is at the requested position.
   */
  public static final int NO_CURSOR_POSITION = -99;

  /**
   * The unique integer ID of the view type that a section has.
   */
  protected static final int VIEW_TYPE_SECTION = 0;

  /**
   * The unique integer ID of the view type that a normal list item has.
   */
  protected static final int VIEW_TYPE_ITEM = 1;

  /**
   * The sorted map of list view index --> the section object shown at that
   * index
   */
  protected SortedMap<Integer, Object> mSections = new TreeMap<Integer, Object>();
  /**
   * Keys of mSections in ascending order. It is filled lazily by getPositionForSection and emptied
   * whenever the sections are rebuilt.
   */
  ArrayList<Integer> mSectionList = new ArrayList<Integer>();

  /**
   * The inflater that is used to inflate the layout (used in subclasses)
   */
  private LayoutInflater mLayoutInflater;

  /**
   * The switch that enables and disables the building of sections. If false,
   * no sections are created and the getCount() method returns only the number
   * of non-section rows.
   */
  private boolean _enableSections = true;

  /**
   * The objects that are shown in the FastScroller for quick navigation to a
   * specific section.
   */
  private Object[] mFastScrollObjects;

  /**
   * @param context
   *          the context of your Activity
   * @param cursor
   *          MUST contain a column named "_id"
   * @deprecated see {@link #BaseSectionCursorAdapter(Context, Cursor, int)}
   */
  @Deprecated
  public BaseSectionCursorAdapter(Context context, Cursor cursor) {
    super(context, cursor);
    init(context, null);
  }

  /**
   * Recommended constructor.
   * 
   * @param context
   *          the context of your Activity
   * @param cursor
   *          MUST contain a column named "_id"
   * @param flags
   *          Please refer to {@link CursorAdapter#CursorAdapter(Context, Cursor, int)}
   */
  public BaseSectionCursorAdapter(Context context, Cursor cursor, int flags) {
    super(context, cursor, flags);
    init(context, null);
  }

  /**
   * @param context
   *          the context of your Activity
   * @param cursor
   *          MUST contain a column named "_id"
   * @param autoRequery
   *          true if you want the adapter to re-query the data automatically
   *          when this adapter is changed; false if not
   * @param sections
   *          prebuilt sections; if null, the sections are built from the cursor
   */
  protected BaseSectionCursorAdapter(Context context, Cursor cursor, boolean autoRequery, SortedMap<Integer, Object> sections) {
    super(context, cursor, autoRequery);
    init(context, sections);
  }

  /**
   * This runs inside the super constructor call, before a subclass constructor body has run. So
   * buildSections() and the subclass hooks it calls see subclass fields still at their default
   * values. Prebuilt sections are used as given, and the cursor is not read.
   */
  private void init(Context context, SortedMap<Integer, Object> sections) {
    mLayoutInflater = LayoutInflater.from(context);
    if (sections != null) {
      mSections = sections;
    } else {
      buildSections();
    }
  }

  /**
   * Enables or disables the sections and notifies the adapter if the value
   * has changed.
   * 
   * @param enableSections true to show sections, false to hide them
   */
  public void setEnableSections(boolean enableSections) {
    Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.setEnableSections() - enabled: %b (before: %b)", enableSections, _enableSections);
    // Only a real change triggers notifyDataSetChanged. That call rebuilds the sections, and
    // buildSections(Cursor) returns an empty map while sections are disabled.
    final boolean changed = enableSections != _enableSections;
    _enableSections = enableSections;
    if (changed) {
      notifyDataSetChanged();
    }
  }

  public boolean getEnableSections() {
    return _enableSections;
  }

  // *********************************************************************************************
  // Protected Methods
  // *********************************************************************************************
  /**
   * Gets the {@link LayoutInflater} that was used to inflate the main layout
   */
  protected LayoutInflater getLayoutInflater() {
    return mLayoutInflater;
  }

  // *********************************************************************************************
  // Overwrite if necessary
  // *********************************************************************************************
  /**
   * Override this if you need to do something before any sections are created.
   * Called via {@link #buildSections()}.
   */
  protected void onPreCalculateSectionHeaders() {
  }

  /**
   * Rebuilds the section map from the current cursor, if it is open.
   */
  private void buildSections() {
    onPreCalculateSectionHeaders();
    // With a null or closed cursor the previous mSections stays in place.
    if (hasOpenCursor()) {
      final Cursor cursor = getCursor();
      // Move to -1 so the moveToNext() loop in buildSections(Cursor) starts at row 0.
      cursor.moveToPosition(-1); // reset
      mSections = buildSections(cursor);
      // An override may return null. Replace it with an empty map so containsKey(), size() and
      // firstKey() checks keep working.
      if (mSections == null) {
        mSections = new TreeMap<Integer, Object>();
      }
    }
  }

  /**
   * Provides section functionality by analyzing all items of the cursor and
   * adding a section for every section object that has not been seen before.
   * Returns an empty map if sections are disabled.
   */
  protected SortedMap<Integer, Object> buildSections(Cursor cursor) {
    SortedMap<Integer, Object> ret = new TreeMap<Integer, Object>();
    Object section = null;
    int pos = 0;
    // Disabled sections give an empty map, so getCount() equals the cursor count and every list
    // position is its own cursor position.
    if(!_enableSections){
      Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.buildSections() - return empty collection.");
    }
    else{
      while (hasOpenCursor() && cursor.moveToNext()) {
        section = getSectionFromCursor(cursor);
        // pos counts the rows visited. If getSectionFromCursor moved the cursor, the two differ.
        if(cursor.getPosition() != pos){
          throw new IllegalStateException("Do no move the cursor's position in getSectionFromCursor.");
        }
        // A section object (compared with equals) gets only one header, even if it shows up again
        // after other sections. containsValue scans the whole map for each row.
        if(!ret.containsValue(section)){
          // The key is the header's list position: the row index plus the headers already
          // inserted. Example: rows with sections A, A, B give A at 0 and B at 2 + 1 = 3, so the
          // list reads hdrA, row0, row1, hdrB, row2.
          ret.put(pos + ret.size(), section);
        }
        pos++;
      }
    }
    return ret;
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final boolean isSection = isSection(position);
    final Context context = parent.getContext();
    final Cursor cursor = getCursor();
    int cursorPosition;
    if (!isSection) {
      cursorPosition = getCursorPositionWithoutSections(position);
      // Item rows get an empty placeholder View while the cursor is null or closed.
      if (!hasOpenCursor()) {
        return new View(parent.getContext());
      }
      else if (!cursor.moveToPosition(cursorPosition)) {
        throw new IllegalStateException("couldn't move cursor to position " + cursorPosition);
      }
    }
    View ret = null;
    // getItemViewType separates headers from items, so a recycled convertView is already of the
    // kind this position needs.
    if (convertView == null) {
      if (isSection) { // passing the section name here instead of the cursor, because the section and the cursor must be at the beginning of an "section block" for this to work.
        ret = newSectionView(context, getItem(position), parent);
      } else {
        ret = newItemView(context, cursor, parent);
      }
    }
    else{
      ret = convertView;
    }
    
    // bind view
    if (isSection) {
      bindSectionView(ret, context, position, getItem(position));
    } else {
      bindItemView(ret, context, cursor);
    }
  
    return ret;
  }
  /**
   * Not used by this adapter; {@link #getView(int, View, ViewGroup)} creates
   * the views instead.
   * 
   * @throws IllegalStateException
   *           always
   * @deprecated {@link #getView(int, View, ViewGroup)} is used instead.
   */
  @Deprecated
  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent) {
    // getView creates and binds every view itself and never calls this.
    throw new IllegalStateException("This method is not used by " + BaseSectionCursorAdapter.class.getSimpleName());
  }

  /**
   * Not used by this adapter; {@link #getView(int, View, ViewGroup)} binds
   * the views instead.
   * 
   * @throws IllegalStateException
   *           always
   * @deprecated {@link #getView(int, View, ViewGroup)} is used instead
   */
  @Override
  @Deprecated
  public final void bindView(View view, Context context, Cursor cursor) {
    throw new IllegalStateException("This method is not used by " + BaseSectionCursorAdapter.class.getSimpleName());
  }

  /**
   * Makes the view for a section
   * 
   * @param context
   *          current context
   * @param section
   *          the section which is associated with the current position
   * @param parent
   *          the parent to which the new view is attached to
   * @return the newly created section view
   */
  protected abstract View newSectionView(Context context, Object section, ViewGroup parent);

  /**
   * Bind an existing view to the given section
   * 
   * @param view
   *          existing view, returned earlier by newSectionView
   * @param context
   *          current context
   * @param position
   *          the current list position that this section header is at
   * @param section
   *          the section which is associated with the current position
   */
  protected abstract void bindSectionView(View view, Context context, int position, Object section);

  /**
   * Makes the view for the normal item at the current cursor position
   * 
   * @param context
   *          current context
   * @param cursor
   *          cursor positioned at current item
   * @param parent
   *          the parent to which the new view is attached to
   * @return the newly created item view
   */
  protected abstract View newItemView(Context context, Cursor cursor, ViewGroup parent);

  /**
   * Bind an existing view to the data pointed to by cursor
   * 
   * @param view
   *          existing view, returned earlier by newItemView
   * @param context
   *          current context
   * @param cursor
   *          the current cursor position (get the data from here)
   */
  protected abstract void bindItemView(View view, Context context, Cursor cursor);

  /**
   * Returns any object that is used to decide whether to start a new section
   * for this item (without moving the cursor!) or not.
   * 
   * @param cursor
   *          cursor positioned at current item
   * @return an object that is used to determine whether this cursor position is
   *         a new section or not.
   * 
   * @note: Do not move the cursor, iteration is handled internally.
   */
  protected abstract Object getSectionFromCursor(Cursor cursor);

  /**
   * Checks if the row at the given position in the list is a section
   * 
   * @param position
   *          The position in the list view to check if it is a section
   * @return True if there is a section at the given position, false if there is
   *         no section at the given position
   */
  public boolean isSection(int position) {
    // A position is a header exactly when it is a key of mSections.
    return mSections.containsKey(position);
  }

  /**
   * Translates the list position to the corresponding cursor position
   * 
   * @param position
   *          a list position (given by listview.getPositionForView(view))
   * @return the cursor position that corresponds to the list view position. It
   *         is not equal to the input if there are any sections before this
   *         position. Returns {@link #NO_CURSOR_POSITION} for a section.
   */
  public int getCursorPositionWithoutSections(final int position) {
    int ret = position;

    // With no sections the list position and the cursor position are the same.
    if (mSections.size() != 0) {
      if (isSection(position)) {
        ret = NO_CURSOR_POSITION;
      } else {
        int index = getIndexWithinSections(position);
        boolean listPositionBeforeFirstSection = isListPositionBeforeFirstSection(position, index);
        if (!listPositionBeforeFirstSection) {
          // index + 1 headers lie before this row. Example: headers at 0 and 3, position 4 gives
          // index 1, so cursor row 4 - 2 = 2.
          ret = position - (index + 1);
        }
      }
    }
    return ret;
  }

  /**
   * Translates the list position to the index of the section it belongs to.
   * For a section position this is the index of that section. For any other
   * position it is the index of the preceding section, or zero if the
   * position is before the first section.
   * 
   * @param position
   *          a list position (given by listview.getPositionForView(view))
   * @return an index within the sections
   */
  public int getIndexWithinSections(final int position) {
    int ret = 0;
    boolean foundEqualSection = false;
    for (int key : mSections.keySet()) {
      // Counts the header keys strictly before position and stops at the first larger key. The map
      // is sorted, so the rest are larger too.
      if (position > key) {
        ret++;
      } else if (position == key) {
        foundEqualSection = true;
      } else {
        break;
      }
    }

    if (!foundEqualSection) {
      // Not a header, so step back to the section the row belongs to. Rows before the first header
      // stay at 0. Example: keys 0 and 3 with position 2 count 1, giving 0.
      ret = Math.max(ret - 1, 0);
    }
    return ret;
  }

  /**
   * Determines whether the current position is before the first section
   * 
   * @param position
   *          a list position (given by listview.getPositionForView(view))
   * @param index
   *          a valid index within the sections - use
   *          getIndexWithinSections(position) to get a valid index.
   * 
   * @return true if the current list position is before the first section.
   *         False if it is after the first section.
   */
  private boolean isListPositionBeforeFirstSection(final int position, final int index) {
    boolean hasSections = mSections != null && mSections.size() > 0;
    // Rows before the first header are not shifted. This can only happen when prebuilt sections do
    // not start at 0.
    boolean listPositionBeforeFirstSection = index == 0 && hasSections && position < mSections.firstKey();
    return listPositionBeforeFirstSection;
  }

  // *********************************************************************************************
  // Overrides
  // *********************************************************************************************
  @Override
  public void notifyDataSetChanged() {
    // Sections are rebuilt before observers are told, so the getCount() they read already includes
    // the new headers. Both caches are dropped together with the old sections.
    if (hasOpenCursor()) {
      buildSections();
      mFastScrollObjects = null;
      mSectionList.clear();
    }
    super.notifyDataSetChanged();
  }

  @Override
  public void notifyDataSetInvalidated() {
    if (hasOpenCursor()) {
      buildSections();
      mFastScrollObjects = null;
      mSectionList.clear();
    }
    super.notifyDataSetInvalidated();
  }

  /**
   * This overridden implementation takes care of whether the given list
   * position is a section or a normal list item, in order to return the
   * corresponding data from the Cursor or the section.
   * 
   * {@inheritDoc}
   */
  @Override
  public Object getItem(int listPosition) {
	Object ret = null;
    if (isSection(listPosition)) {
      ret = mSections.get(listPosition);
    } else {
      // Maps to the cursor row first. super.getItem returns the cursor moved to that row.
      ret = super.getItem(getCursorPositionWithoutSections(listPosition));
    }
    return ret;
  }

  /**
   * This overridden implementation takes care of whether the given list
   * position is a section or a normal list item, in order to return the correct
   * item id of the Cursor or the section.
   * 
   * {@inheritDoc}
   */
  @Override
  public long getItemId(int listPosition) {
    // Stays NO_CURSOR_POSITION when the cursor is not open or cannot reach the row.
    long ret = NO_CURSOR_POSITION;
    if (isSection(listPosition)) {
      // A header's id is its list position.
      ret = listPosition;
    } else {
      final int cursorPosition = getCursorPositionWithoutSections(listPosition);
      Cursor cursor = getCursor();
      if (hasOpenCursor() && cursor.moveToPosition(cursorPosition)) {
        ret = cursor.getLong(cursor.getColumnIndex("_id"));
      }
    }
    return ret;
  }

  /**
   * This adapter returns the number of list items. The underlying cursor count
   * is returned if sections are disabled. Otherwise, the total of the count is
   * returned. Please see {@link #setEnableSections(boolean)} for more
   * information.
   * 
   * {@inheritDoc}
   */
  @Override
  public int getCount() {
    int ret = 0;
    if (!hasOpenCursor()) {
      Ln.w("fc_tmp", "* * * Warning: SCBaseSectionCursorAdapter.getCount() - cursor is closed!");
    }
    else{
      // Cursor rows plus header rows. This is 0 while the cursor is null or closed.
      ret = (super.getCount() + mSections.size()); 
    }
    return ret;
  }

  /**
   * Returns {@link #VIEW_TYPE_SECTION} if the given list position is a section
   * and {@link #VIEW_TYPE_ITEM} if it's not.
   * 
   * {@inheritDoc}
   */
  @Override
  public int getItemViewType(int listPosition) {
    return isSection(listPosition) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
  }

  /** {@inheritDoc} */
  @Override
  public int getViewTypeCount() {
    // Must be 2, because VIEW_TYPE_SECTION and VIEW_TYPE_ITEM are 0 and 1 and ListView needs view
    // types in [0, count).
    return 2;
  }

  @Override
  public Cursor swapCursor(Cursor cursor) {
    Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.swapCursor() - cursor (cur): %s, cursor (new): %s, this: %s", getCursor(), cursor, this);
    return super.swapCursor(cursor);
  }

  @Override
  public void changeCursor(Cursor cursor) {
    Ln.d("fc_tmp", "SCBaseSectionCursorAdapter.swapCursor() - cursor (cur): %s, cursor (new): %s, this: %s", getCursor(), cursor, this);
    super.changeCursor(cursor);
  }

  /**
   * True only for a non-null cursor that is not closed. Each failing case is logged.
   */
  protected boolean hasOpenCursor() {
    boolean b = false;
    Cursor c = getCursor();
    if (c == null) {
      Ln.w("fc_tmp", "* * * Warning: SCBaseSectionCursorAdapter.hasOpenCursor() - cursor is null. this: %s", this);
      swapCursor(null);
    }
    else if(c.isClosed()){
      Ln.w("fc_tmp", "* * * Warning: SCBaseSectionCursorAdapter.hasOpenCursor() - cursor is closed. this: %s", this);
    }
    else {
      b = true;
    }
    return b;
  }
  
  // *********************************************************************************************
  // Implementation of SectionIndexer
  // *********************************************************************************************

  @Override
  public int getPositionForSection(int sectionIndex) {
    int listPosition = 0;
    // Built on first use after each rebuild, because notifyDataSetChanged empties it.
    if (mSectionList.size() == 0) {
      for (int s : mSections.keySet()) {
        mSectionList.add(s);
      }
    }
    if (sectionIndex < mSectionList.size()) {
      listPosition = mSectionList.get(sectionIndex);
    } else {
      // An index past the last section points at the end of the list.
      listPosition = getCount();
    }

    return listPosition;
  }

  @Override
  public int getSectionForPosition(int position) {
    Object[] sections = getSections();
    int index = getIndexWithinSections(position);
    // Indexes beyond the label array fall back to section 0.
    index = index >= sections.length ? 0 : index;
    return index;
  }

  @Override
  public Object[] getSections() {
    // Labels are computed once per rebuild. notifyDataSetChanged and notifyDataSetInvalidated
    // reset them to null.
    if (mFastScrollObjects == null) {
      mFastScrollObjects = getFastScrollDialogLabels();
    }
    return mFastScrollObjects;
  }
  
  
  /**
   * Label length used for the pre-KitKat truncation. Override to change it.
   */
  protected int getMaxIndexerLength(){
	  return 3;
  }
  // *********************************************************************************************
  // Private Methods
  // *********************************************************************************************
  private Object[] getFastScrollDialogLabels() {
    Collection<Object> c = mSections.values();
    Object[] fastscrollObjects = c.toArray(new Object[c.size()]);

    
    // Below KitKat, labels of at least maxLength characters are cut to maxLength. Example: with 3,
    // "Alphabet" becomes "Alp".
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
	    // HACK to show shorter indexer:
	    int maxLength = getMaxIndexerLength();
	    for (int i = 0; i < fastscrollObjects.length; i++) {
	      if (fastscrollObjects[i].toString().length() >= maxLength) {
	        fastscrollObjects[i] = fastscrollObjects[i].toString().substring(0, maxLength);
	      }
	    }
    }
    return fastscrollObjects;
  }
}
