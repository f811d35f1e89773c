/*
 * Runs an ORMLite query on a loader background thread and hands the resulting raw Android cursor
 * to the loader framework. Setters fix the filter, limit, orders, grouping and reverse mode before
 * a load. loadInBackground asks onCreateQueryBuilder for a statement, runs it raw, and registers a
 * content observer so that cursor changes trigger a new load. deliverResult closes the previous
 * cursor and iterator once the new one has been handed on, and onReset closes the current one. In
 * reverse mode the matching count is taken first and cached, so callers can read the unlimited
 * total.
 */
package com.belmevia.sdk.pub.gui.core.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.ArrayUtils;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SCDaoLoader<D extends Dao<T, ID>, T extends SCBaseData<ID>, ID> extends AsyncTaskLoader<Cursor> {

	/**
	 * One ORDER BY term; addOrderBy applies them in list order, so earlier entries take priority
	 * in the SQL.
	 */
	public static class Order {
		String column;
		boolean isAscending;
		public Order(String column, boolean isAscending){
			this.column = column;
			this.isAscending = isAscending;
		}
	}

	/**
	 * private members
	 */
	private final D _dao;
	/**
	 * Iterator backing the cursor of the latest load; it must stay open while its cursor is in
	 * use, so it is closed only as _oldIterator after the next result is delivered.
	 */
	private CloseableIterator<?> _iterator;
	private Cursor _cursor;
	private final String[] _projection;
	private final String[] _rawExtraProjection;
	/**
	 * Iterator of the previous load, parked here by loadInBackground and closed by deliverResult
	 * once the newer cursor has replaced it.
	 */
	private CloseableIterator<?> _oldIterator;
	/**
	 * Row or group count measured by the last reverse query; the normal query never updates it, so
	 * it keeps its previous value (initially 0) there.
	 */
	private long _cachedCount;
	private List<String> _groupBy = new ArrayList<String>();

	private final List<Order> _orders = new ArrayList<Order>();
	private IBaseFilter<T, ID> _filter;
	/**
	 * Null means no limit: no LIMIT clause is set and the reverse query skips the offset.
	 */
	private Long _limit;
	private boolean _reverse;


	public SCDaoLoader(Context context, D dao, String[] projection, String... rawExtraProjection) {
		super(context);
		_dao = dao;
		_projection = projection;
		_rawExtraProjection = rawExtraProjection;

		Ln.d("fc_tmp", "SCDaoLoader.SCDaoLoader() - projection: %s, extraProjection: %s",
				Arrays.toString(projection),
				Arrays.toString(rawExtraProjection));
	}

	@Override
	public Cursor loadInBackground() {
		if (_dao == null) {
			throw new IllegalStateException("Dao must not be null!");
		}

		Cursor cursor = null;
		// Built outside the try, so an IllegalStateException from the filter or the reverse query
		// reaches the loader framework instead of becoming a null cursor.
		QueryBuilder<T, ID> qb = onCreateQueryBuilder();


        try {
			String qs = qb.prepareStatementString();

			Ln.d("fc_tmp", "DaoLoader.loadInBackground() - statement: %s", qs);

			// The previous iterator is kept open until deliverResult, because its cursor may still
			// be displayed.
			_oldIterator = _iterator;
			// The statement selects raw columns, so it runs as a raw query (ORMLite iterates
			// entities only for plain SELECT statements).
			_iterator = _dao.queryRaw(qs).closeableIterator();
			cursor = ((AndroidDatabaseResults)_iterator.getRawResults()).getRawCursor();
            if (cursor != null) {
				// Counting forces the cursor to fill its window here on the background thread
				// rather than lazily on the UI thread.
				cursor.getCount();
				// When the cursor reports a change, the observer forces a reload, or marks the
				// content changed while the loader is stopped.
				registerContentObserver(cursor, _observer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while preparing or running the statement delivers a null cursor instead
			// of throwing.
			cursor = null;
		}
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		Ln.d("fc_loader", "SCDaoLoader.deliverResult() - this: %s, cursor: %s", this, cursor);
			
		Cursor oldCursor = _cursor;
		_cursor = cursor;

		// Results are passed on only while the loader is started and not reset; the cursor is
		// cached either way, so onStartLoading can redeliver it.
		if (!isReset() && isStarted()) {
			super.deliverResult(cursor);
		}

		// The old cursor is closed only after delivery, so consumers can switch to the new one
		// first; the identity check keeps a redelivered cursor from being closed.
		if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}

		if (_oldIterator != null) {
			_oldIterator.closeQuietly();
			_oldIterator = null;
		}
	}

	@Override
	public void forceLoad() {
		Ln.d("fc_loader", "SCDaoLoader.forceLoad() - this: %s", this);
		super.forceLoad();
	}
	
	@Override
	protected void onStartLoading() {
		Ln.d("fc_loader", "SCDaoLoader.onStartLoading() - this: %s, _cursor: %s", this, _cursor);

		// A cached open cursor is redelivered at once, and a reload runs only if the content
		// changed while the loader was stopped.
		if (_cursor != null && !_cursor.isClosed()) {
			deliverResult(_cursor);
			if (takeContentChanged()) {
				forceLoad();
			}
		} else {
			forceLoad();
		}

	}

	@Override
	protected void onStopLoading() {
		Ln.d("fc_loader", "SCDaoLoader.onStopLoading() - this: %s", this);
		// Stopping cancels a running load; a cursor that arrives anyway goes to onCanceled and is
		// closed there.
		cancelLoad();
	}

	@Override
	protected void onAbandon() {
		Ln.d("fc_loader", "SCDaoLoader.onAbandon() - this: %s", this);
		super.onAbandon();
	}

	@Override
	public boolean cancelLoad() {
		Ln.d("fc_loader", "SCDaoLoader.cancelLoad() - this: %s", this);
		return super.cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		Ln.d("fc_loader", "SCDaoLoader.onCanceled() - this: %s, cursor: %s", this, cursor);
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		Ln.d("fc_loader", "SCDaoLoader.onReset() - this: %s, _cursor: %s", this, _cursor);
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// After a reset no consumer holds the cursor, so it is closed and dropped, and the next
		// start loads from scratch.
		if (_cursor != null && !_cursor.isClosed()) {
			_cursor.close();
		}
		_cursor = null;
	}

    public boolean isReverse(){
        return _reverse;
    }

    public D getDao(){
        return _dao;
    }

    public Long getLimit() {
        return _limit;
    }

    public IBaseFilter<T, ID> getFilter() {
        return _filter;
    }

    public CloseableIterator<?> getIterator(){
        return _iterator;
    }

    public String[] getProjection() {
        return _projection;
    }

    public List<String> getGroupBy(){
		return _groupBy;
	}

	/**
	 * Replaces the grouping columns; passing null or nothing clears them. Only the reverse query
	 * applies them.
	 */
	public void setGroupBy(String... groupBy) {
		_groupBy.clear();
		if(groupBy != null){
			_groupBy.addAll(Arrays.asList(groupBy));
		}
	}

	protected QueryBuilder<T, ID> onCreateQueryBuilder(){
        // The choice is made on each load, so setReverse takes effect at the next load.
        return _reverse ? onCreateReverseQuery() : onCreateNormalQuery();
    }

	protected QueryBuilder<T, ID> onCreateNormalQuery() {
		QueryBuilder<T, ID> qb = _dao.queryBuilder();
		qb.selectRaw(getColumns());
		filter(qb);
		qb.limit(_limit);
		addOrderBy(qb);
		return qb;
	}

	/**
	 * Builds the raw select list from the projection and the raw extra expressions, via
	 * ArrayUtils.joinWithSeparator with a comma separator.
	 */
	protected String getColumns() {
		return ArrayUtils.joinWithSeparator(_projection,",", _rawExtraProjection);
	}

	protected QueryBuilder<T, ID> onCreateReverseQuery() {
		try {
			long offset = 0l;
			QueryBuilder<T, ID> qb = _dao.queryBuilder();
			qb.selectRaw(getColumns());
			filter(qb);
			groupBy(qb);
			// Counts every row matching the filter (every group when grouping columns are set),
			// before limit and offset. getCachedCount returns this value.
			_cachedCount = _groupBy.isEmpty() ? getCount(qb) : getGroupCount(qb);
			// skip the leading rows so that only the last _limit rows are loaded
			offset = (_limit != null && _cachedCount >= _limit) ? _cachedCount - _limit : 0l;
			qb.limit(_limit);
			// Example: 120 matching rows with a limit of 25 give offset 95, so rows 95 to 119 in
			// the chosen order are loaded. With only 10 rows the offset is 0 and all 10 load.
			if (_limit != null)
				qb.offset(offset);
			addOrderBy(qb);
			return qb;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an invalid filter, surfaces as this exception, which
			// loadInBackground does not catch.
			throw new IllegalStateException("Query could not be created!");
		}
	}

	private QueryBuilder<T, ID> groupBy(QueryBuilder<T, ID> qb) {
		for(String column : _groupBy){
			qb.groupBy(column);
		}
		return qb;
	}

	private QueryBuilder<T, ID> addOrderBy(QueryBuilder<T, ID> qb) {
		for (Order order : _orders) {
			qb = qb.orderBy(order.column, order.isAscending);
		}
		return qb;
	}


	private long getCount(QueryBuilder<T, ID> qb) {
		try {
			// The count flag is reset in finally, so the same builder still produces the
			// row-selecting statement afterwards. A failed count yields 0, which also makes the
			// offset 0.
			qb.setCountOf(true);
			return _dao.countOf(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		} finally{
			qb.setCountOf(false);
		}
	}

	private long getGroupCount(QueryBuilder<T, ID> qb) {
		try {
			// The statement is wrapped in a subquery because COUNT on a grouped statement would
			// give one count per group; this counts the groups instead.
			return _dao.queryRawValue("SELECT COUNT(*) FROM (" + qb.prepareStatementString() + ")");
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public long getCachedCount() {
		return _cachedCount;
	}

	private void filter(QueryBuilder<T, ID> qb) {
		// A filter that reports itself invalid is skipped, so the query then matches all rows.
		if (_filter != null && _filter.isValid()) {
			try {
				qb.setWhere(_filter.filter(_dao, qb.where()));
			} catch (SQLException e) {
				e.printStackTrace();
				// An SQLException from the filter becomes an unchecked IllegalStateException, so
				// it can leave the builder methods.
				throw new IllegalStateException("Supplied filter was not valid!");
			}
		}
	}	

	public void setReverse(boolean reverse) {
		this._reverse = reverse;
	}
	
	public void setLimit(Long limit) {
		this._limit = limit;
	}

	public void addOrderBy(String column, boolean isAscending) {
		// Appends, so repeated calls add further sort terms; setOrders replaces the whole list.
		_orders.add(new Order(column, isAscending));
	}

	public void setOrders(List<Order> orders){
		this._orders.clear();
		this._orders.addAll(orders);
	}

	public void setFilter(IBaseFilter<T, ID> filter) {
		this._filter = filter;
	}

	void registerContentObserver(Cursor cursor, ContentObserver observer) {
		cursor.registerContentObserver(this._observer);
	}

	/**
	 * Framework observer that calls onContentChanged, which force-loads a started loader or flags
	 * the change for takeContentChanged.
	 */
	final Loader<Cursor>.ForceLoadContentObserver _observer = new Loader.ForceLoadContentObserver();
}
