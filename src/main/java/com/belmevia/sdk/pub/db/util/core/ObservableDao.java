package com.belmevia.sdk.pub.db.util.core;

import com.j256.ormlite.dao.Dao;

import java.util.Observer;

/**
 * ORMLite DAO whose observers are told after writes; notification can be switched off for batch
 * writes and triggered by hand afterwards.
 */
public interface ObservableDao<T, ID> extends Dao<T, ID> {
	void enableNotification(boolean enable);

	void notifyObservers();

	void addObserver(Observer observer);

	void deleteObserver(Observer observer);

	void deleteObservers();
}
