/*
 * Combines any number of child filters with SQL AND on one ORMLite Where builder; children are
 * kept in the order added and are applied only when filter is called.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCAndFilter<T extends SCBaseData<ID>, ID> implements IBaseFilter<T,ID>{

	public SCAndFilter<T,ID> add(IBaseFilter<T,ID> filter){
		_filters.add(filter);
		
		return this;
	}

	public SCAndFilter<T,ID> clear(){
		_filters.clear();
		
		return this;
	}
	
	@Override
	public Where<T, ID> filter(Dao<T, ID> dao, Where<T, ID> where)
			throws SQLException {
		
		Ln.d("fc_tmp", "AndFilter.filter() - size: %d", _filters.size());
		
		// With no children the builder is returned unchanged, and a single child is applied as is.
		// With more children, each one appends its clause and and(n) joins the last n, so three
		// children give (a AND b AND c).
		if(!_filters.isEmpty() && _filters.size() > 0){
			if(_filters.size() == 1){
				where = _filters.get(0).filter(dao, where);
			}
			else if(_filters.size() == 2){
				where = where.and(_filters.get(0).filter(dao, where), _filters.get(1).filter(dao, where));
			}
			else{
				for(IBaseFilter<T,ID> filter : _filters)
					filter.filter(dao, where);
			
				where = where.and(_filters.size());
			}
		}
		
		return where;
	}

	@Override
	public boolean isValid() {
		return !_filters.isEmpty();
	}

	private final List<IBaseFilter<T,ID>> _filters = new ArrayList<IBaseFilter<T,ID>>();
}
