/*
 * Works like the AND filter but joins its child filters with SQL OR on the shared ORMLite Where
 * builder.
 */
package com.belmevia.sdk.pub.gui.core.filter;

import com.belmevia.sdk.pub.db.data.SCBaseData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SCOrFilter<T extends SCBaseData<ID>, ID> implements IBaseFilter<T,ID>{

	public SCOrFilter<T,ID> add(IBaseFilter<T,ID> filter){
		_filters.add(filter);
		
		return this;
	}

	public SCOrFilter<T,ID> clear(){
		_filters.clear();
		
		return this;
	}
	
	@Override
	public Where<T, ID> filter(Dao<T, ID> dao, Where<T, ID> where)
			throws SQLException {
		// With no children the builder is returned unchanged. Two children use or(a, b), and with
		// three or more each one appends a clause before or(n) joins the last n, so four children
		// give (a OR b OR c OR d).
		if(!_filters.isEmpty() && _filters.size() > 0){
			if(_filters.size() == 1){
				where = _filters.get(0).filter(dao, where);
			}
			else if(_filters.size() == 2){
				where = where.or(_filters.get(0).filter(dao, where), _filters.get(1).filter(dao, where));
			}
			else{
				for(IBaseFilter<T,ID> filter : _filters)
					filter.filter(dao, where);
			
				where = where.or(_filters.size());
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
